package unnamed

/** Takes a surface callback. */
interface CallbackReceiver {
    /**
     * Takes a non-null callback, so null cannot be used to clear it.
     */
    fun setCallback(callback: SurfaceCallback)
}

/** Told of a surface's events. */
interface SurfaceCallback
