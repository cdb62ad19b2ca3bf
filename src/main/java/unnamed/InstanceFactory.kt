package unnamed

/** Makes an instance. */
interface InstanceFactory {
    fun create(): Any?
}
