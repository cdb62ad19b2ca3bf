package unnamed

/** A future that can be cancelled. */
interface CancellableFuture {
    /**
     * The parameter mirrors java.util.concurrent.Future.cancel.
     */
    fun cancel(mayInterruptIfRunning: Boolean): Boolean
}
