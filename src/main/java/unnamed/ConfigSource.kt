package unnamed

/** The device's quirks. */
interface ConfigSource {
    /**
     * Null when the device has no quirk of that type.
     */
    fun <T> get(type: Class<T>): T?
}
