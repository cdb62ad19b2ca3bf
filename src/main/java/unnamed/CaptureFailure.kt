package unnamed

/** A capture failed; the code tells how. */
class CaptureFailure(@JvmField val code: Int, message: String, cause: Throwable?) : Exception(message, cause)
