package unnamed

import android.graphics.SurfaceTexture
import android.view.Surface

/** Releases the texture and surface made for an input request. */
open class InputSurfaceReleaser(
    @JvmField val processor: FrameProcessor<*>,
    @JvmField val request: InputSurfaceRequest?,
    @JvmField val texture: SurfaceTexture,
    @JvmField val surface: Surface
) : Runnable {
    override fun run() {
        // The listener is detached first, so no frame callback reaches a released texture.
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        // Keeps inputSurfaceCount matched to the live inputs; it must run once per surface.
        processor.inputSurfaceCount--
    }
}

/** Releases the texture and surface made for one input of a dual processor. */
class DualInputSurfaceReleaser(processor: DualFrameProcessor, texture: SurfaceTexture, surface: Surface) :
    InputSurfaceReleaser(processor, null, texture, surface)
