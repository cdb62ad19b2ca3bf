package unnamed

/** The size that an image is wanted at. */
interface TargetSize {
    /** A size in pixels. */
    data class Sized(@JvmField val width: Int, @JvmField val height: Int) : TargetSize
}

/** The image's own size. */
object UnboundedSize : TargetSize
