package unnamed

/** A stream of values that a sink collects. */
interface ValueStream {
    /**
     * Hands each value to the sink; it suspends, so it must be called from a coroutine.
     */
    suspend fun collect(sink: FlowSink)
}
