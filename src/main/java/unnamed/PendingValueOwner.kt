package unnamed

import java.util.concurrent.atomic.AtomicReference

/** Owns a value whose change waits to be applied. */
interface PendingValueOwner {
    val pendingValue: AtomicReference<Any?>

    fun currentValue(): Int

    fun applyChange()
}
