package unnamed

/** Completes a future. */
interface FutureCompleter {
    fun complete(value: Any?)

    /**
     * Ends the future with an error instead of a value.
     */
    fun fail(error: Throwable)
}

/** Completes an encoder's pending result. */
interface ResultCompleter : FutureCompleter

/** Completes a task's result. */
interface TaskResult : FutureCompleter
