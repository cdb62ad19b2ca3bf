package unnamed

/** The names of encoder states. */
object StateNames {
    /**
     * Names are the enum constants as written, for example PENDING_START.
     */
    @JvmStatic
    fun nameOf(state: MediaEncoder.State) = state.name
}
