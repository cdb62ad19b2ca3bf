/*
 * Tests the suspending worker: await suspends until the worker's state is set, then returns that
 * value.
 */
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SuspendContinuationTest {
    @Test
    fun suspendsUntilTheValueComesThenReturnsIt() = runBlocking {
        val worker = SuspendingWorker()
        // Started undispatched, the coroutine runs straight into await, so it is already suspended
        // when isCompleted is checked.
        val result = async(start = CoroutineStart.UNDISPATCHED) { worker.await("arg") }
        assertFalse(result.isCompleted)
        worker.state.set(42)
        assertEquals(42, result.await())
        // set overwrites the stored value and keeps it marked as set, so this await returns 7
        // without suspending.
        worker.state.set(7)
        assertEquals(7, worker.await("again"))
    }

    @Test
    fun resumingWithAFailureRethrowsIt() {
        val continuation = SuspendContinuation(SuspendingWorker(), null)
        // At label 1, invokeSuspend given a failure result rethrows that very exception.
        continuation.label = 1
        val error = IllegalStateException("lost")
        val thrown = assertThrows(IllegalStateException::class.java) { continuation.invokeSuspend(Result.failure(error)) }
        assertTrue(thrown === error)
    }
}
