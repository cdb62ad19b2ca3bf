package unnamed

/** Told whether a permission was granted. */
interface PermissionResultCallback {
    fun reportResult(granted: Boolean)
}
