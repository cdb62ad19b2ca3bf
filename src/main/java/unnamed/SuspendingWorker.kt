/*
 * A hand-written coroutine state machine. await hands its continuation to run, which on the first
 * call saves the owner, its state and the argument, then waits on the state's await. When
 * re-entered with label 1, run returns the stored result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** A worker whose routine waits on its state for a value. */
class SuspendingWorker {
    @JvmField
    val state = WorkerState()

    /** Runs the routine in the calling coroutine. */
    suspend fun await(arg: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { run(this, arg, it as ContinuationImpl) }

    companion object {
        /** The routine as the state machine that SuspendContinuation drives. */
        @JvmStatic
        fun run(owner: SuspendingWorker, arg: Any?, continuation: ContinuationImpl?): Any? {
            // The top bit of label marks re-entry; it is cleared before dispatch, so only 0 or 1
            // are valid.
            val resumed = continuation is SuspendContinuation && continuation.label and Int.MIN_VALUE != 0
            val state = if (resumed) {
                (continuation as SuspendContinuation).also { it.label -= Int.MIN_VALUE }
            } else {
                SuspendContinuation(owner, continuation)
            }
            when (state.label) {
                0 -> {
                    state.scope = owner
                    state.helper = owner.state
                    state.savedValue = arg
                    state.label = 1
                    // The result is returned as is: from suspendCoroutineUninterceptedOrReturn,
                    // the suspend marker suspends the caller, and any other value is returned at
                    // once.
                    return owner.state.await(state)
                }
                1 -> return state.result
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
