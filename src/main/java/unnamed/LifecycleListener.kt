package unnamed

/** Told of lifecycle events. */
interface LifecycleListener {
    fun onStart()

    fun onStop()

    fun onReset()
}
