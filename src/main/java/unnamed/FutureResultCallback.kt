package unnamed

/** Told how a future ended. */
interface FutureResultCallback {
    fun onSuccess(result: Any?)

    /**
     * Receives the failure; onSuccess receives the value.
     */
    fun onFailure(error: Throwable)
}
