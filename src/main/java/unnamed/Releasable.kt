package unnamed

/** Something to release. */
interface Releasable {
    fun release()
}
