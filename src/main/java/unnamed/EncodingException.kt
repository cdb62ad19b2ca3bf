package unnamed

/** An image could not be encoded. */
class EncodingException(message: String, cause: Throwable?) : Exception(message, cause)
