package unnamed

/** Reports to a method result. */
class ResultBridge(@JvmField val result: MethodResult) {
    /** Reports the error with its class name and message. */
    fun fail(error: Exception) {
        // Details are always null, so only the class name and message are reported.
        result.error(error.javaClass.simpleName, error.message, null)
    }
}
