package unnamed

import android.graphics.SurfaceTexture

/** Draws a primary and a secondary camera input together; the secondary's frames trigger drawing. */
class DualFrameProcessor(renderer: DualGlRenderer) : FrameProcessor<DualGlRenderer>(renderer) {
    @JvmField
    var primaryTexture: SurfaceTexture? = null

    @JvmField
    var secondaryTexture: SurfaceTexture? = null

    override fun onFrameAvailable(texture: SurfaceTexture) {
        // Both textures are refreshed before each draw, so each frame pairs the current primary
        // and secondary images.
        primaryTexture?.updateTexImage()
        secondaryTexture?.updateTexImage()
        drawFrame()
    }
}
