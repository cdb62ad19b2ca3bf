package unnamed

import android.graphics.RectF

/** Shared transform values. */
object Transforms {
    @JvmField
    val normalizedRect = RectF(-1f, -1f, 1f, 1f)
}
