@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation that re-enters the owner's suspending routine. Stores the resume value (rethrowing
 * a failure), sets the high bit of the label (making it negative), and calls the routine again.
 */
class SuspendContinuation(
    @JvmField val owner: SuspendingWorker,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    @JvmField
    var savedValue: Any? = null

    @JvmField
    var scope: SuspendingWorker? = null

    @JvmField
    var helper: WorkerState? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.getOrThrow()
        // Setting the sign bit marks the continuation as resumed so the routine continues from its
        // saved label rather than starting over.
        label = label or Int.MIN_VALUE
        // Re-enters the routine with this continuation, which carries the stored result and state.
        return SuspendingWorker.run(owner, null, this)
    }
}
