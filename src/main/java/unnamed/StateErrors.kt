package unnamed

/** Reports an impossible state. */
object StateErrors {
    /**
     * Returns Nothing, so callers may use it wherever any value is expected.
     */
    @JvmStatic
    fun report(message: String): Nothing = throw IllegalStateException(message)
}
