package unnamed

/** Told how saving a file ended. */
interface SaveCallback {
    fun onSaved(path: String?)

    fun onError(message: String, detail: String?)
}
