// Stand-in for the OpenGL renderer: there is no GL here, so it keeps the surfaces and counts the draws.
package unnamed

import android.view.Surface

/** Renders a camera texture to the registered output surfaces. */
open class GlRenderer {
    @JvmField
    var initialized = false

    @JvmField
    var glThread: Thread? = null

    @JvmField
    val textureName = 1

    @JvmField
    val outputSurfaces = HashSet<Surface>()

    @JvmField
    var drawCount = 0

    /** Binds the renderer to the calling thread, which becomes its GL thread. */
    fun initialize() {
        glThread = Thread.currentThread()
        initialized = true
    }

    fun registerOutputSurface(surface: Surface) {
        outputSurfaces.add(surface)
    }

    fun unregisterOutputSurface(surface: Surface) {
        outputSurfaces.remove(surface)
    }

    /** Draws the current frame to the surface. */
    fun draw(surface: Surface) {
        drawCount++
    }
}
