package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume

/** Holds the value that a worker waits for. */
class WorkerState {
    private var value: Any? = null
    /**
     * Kept apart from value because null is a valid value to set.
     */
    private var isSet = false
    private var waiting: Continuation<Any?>? = null

    /** The value when it is set; else keeps the continuation and returns COROUTINE_SUSPENDED. */
    fun await(continuation: Continuation<Any?>): Any? = synchronized(this) {
        // Once set, every later await returns at once.
        if (isSet) return value
        waiting = continuation
        COROUTINE_SUSPENDED
    }

    /** Sets the value and resumes a waiting continuation with it. */
    fun set(value: Any?) {
        val continuation = synchronized(this) {
            this.value = value
            isSet = true
            waiting.also { waiting = null }
        }
        // Resumed outside the lock, so the continuation never runs while this monitor is held.
        continuation?.resume(value)
    }
}
