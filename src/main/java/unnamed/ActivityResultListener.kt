package unnamed

/** Receives the result of an intent sender. */
interface ActivityResultListener {
    /**
     * The result is typed Any?, so it may be null.
     */
    fun handleIntentSenderResult(result: Any?)
}
