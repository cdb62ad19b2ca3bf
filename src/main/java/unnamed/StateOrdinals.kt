package unnamed

/** The ordinals of encoder states. */
object StateOrdinals {
    /**
     * Ordinals follow declaration order, so reordering State changes every index.
     */
    @JvmStatic
    fun indexOf(state: MediaEncoder.State) = state.ordinal
}
