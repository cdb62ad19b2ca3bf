package unnamed

/** Told when a permission request cannot start. */
interface PermissionErrorCallback {
    /**
     * Called when a request cannot start because another is in progress.
     */
    fun reportPermissionInProgress()
}
