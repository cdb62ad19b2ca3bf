package unnamed

/** Reads unsigned values from a byte source. */
interface ByteReader {
    fun getUInt16(): Int

    /**
     * Returns Short so an unsigned byte's 0..255 fits without a sign.
     */
    fun getUInt8(): Short

    fun skip(total: Long): Long
}
