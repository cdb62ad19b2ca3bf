package unnamed

import android.graphics.Bitmap

/** A pool of bitmaps. */
interface BitmapSource {
    /**
     * Returns a non-null bitmap of the requested size and config.
     */
    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap
}
