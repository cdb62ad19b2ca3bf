/*
 * Each construction raises a process-wide total count and logs it with the used count. close marks
 * the surface closed under the lock, then completes the termination future.
 */
package unnamed

import android.util.Log
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose termination is awaited, counted among all surfaces made. */
class ManagedSurface {
    @JvmField
    val lock = Any()

    @JvmField
    var closed = false

    @JvmField
    var useCount = 0

    @JvmField
    val terminationFuture = CompletableFuture<Void?>()

    init {
        logCounts(totalCount.incrementAndGet(), usedCount.get(), "Surface created")
    }

    fun close() {
        synchronized(lock) { closed = true }
        // The future is completed outside the lock; a second close leaves it holding its first
        // completion.
        terminationFuture.complete(null)
    }

    fun logCounts(total: Int, used: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    companion object {
        @JvmField
        val totalCount = AtomicInteger()

        @JvmField
        val usedCount = AtomicInteger()
    }
}
