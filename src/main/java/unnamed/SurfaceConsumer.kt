package unnamed

import android.view.Surface

/** Draws to its current surface and reports to its callback. */
class SurfaceConsumer {
    @JvmField
    var callback: SurfaceCallback? = null

    @JvmField
    var surface: Surface? = null

    fun updateSurface(surface: Surface) {
        this.surface = surface
    }
}
