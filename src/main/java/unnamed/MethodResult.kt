package unnamed

/** The answer to a method call. */
interface MethodResult {
    fun success(result: Any?)

    /**
     * errorCode is required; the message and details may be null.
     */
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
}

/** The answer to a reply. */
interface ReplyResult : MethodResult
