package unnamed

/** Handles a method call that arrives on a channel. */
interface ChannelCallHandler {
    /**
     * Answers the call through result, with success or error.
     */
    fun onMethodCall(call: MethodCallInfo, result: MethodResult)
}

/** A method call: the method's name. */
class MethodCallInfo(@JvmField val method: String)
