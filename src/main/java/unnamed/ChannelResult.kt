package unnamed

/** The answer to a channel's method call. */
interface ChannelResult : MethodResult {
    /**
     * A third kind of answer, for a method the handler does not know.
     */
    fun notImplemented()
}
