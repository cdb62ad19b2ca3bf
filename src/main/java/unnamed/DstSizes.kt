package unnamed

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Computes an image's destination size. */
object DstSizes {
    /** The source size for UnboundedSize; else scaled to fill (scale 1) or fit (scale 2) the target. */
    @JvmStatic
    fun compute(srcWidth: Int, srcHeight: Int, size: TargetSize, scale: Int): TargetSize.Sized {
        if (size !is TargetSize.Sized) return TargetSize.Sized(srcWidth, srcHeight)
        val widthRatio = size.width.toDouble() / srcWidth
        val heightRatio = size.height.toDouble() / srcHeight
        // Scale 1 fills: 400x300 into 200x200 takes ratio 0.667 and gives 267x200. Any other scale
        // fits and gives 200x150.
        val ratio = if (scale == 1) max(widthRatio, heightRatio) else min(widthRatio, heightRatio)
        return TargetSize.Sized((srcWidth * ratio).roundToInt(), (srcHeight * ratio).roundToInt())
    }
}
