/*
 * Assertions that throw IllegalStateException, through check, when renderer initialization or the
 * current thread differs from what is expected.
 */
package unnamed

/** Checks of the GL state. */
object GlChecks {
    @JvmStatic
    fun checkInitialized(actual: Boolean, expected: Boolean) {
        check(actual == expected) { "Renderer initialized: $actual, expected $expected" }
    }

    @JvmStatic
    fun checkGlThread(thread: Thread?) {
        check(Thread.currentThread() === thread) { "Not on the GL thread" }
    }
}
