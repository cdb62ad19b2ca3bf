/*
 * Tells whether a bitmap config is HARDWARE, a constant that exists only on API 26 (O) and later.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Build

/** Tells bitmap configs apart. */
object BitmapConfigs {
    @JvmStatic
    fun isHardware(config: Bitmap.Config) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE
}
