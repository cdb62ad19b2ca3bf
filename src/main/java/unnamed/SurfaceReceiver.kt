package unnamed

import android.view.Surface

/** Takes a surface. */
interface SurfaceReceiver {
    fun setSurface(surface: Surface)
}
