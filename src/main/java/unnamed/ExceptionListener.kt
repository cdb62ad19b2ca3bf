package unnamed

/** Told of an exception. */
interface ExceptionListener {
    /**
     * Takes Exception, not Throwable, so an Error cannot be passed here.
     */
    fun onError(error: Exception)
}
