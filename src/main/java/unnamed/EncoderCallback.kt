package unnamed

/** The codec's callback for an encoder; after a reset it drops format changes. */
class EncoderCallback(encoder: MediaEncoder) : EncoderCallbackHolder(encoder) {
    @JvmField
    var codecReset = false
}

/** An action on an encoder callback; kind 6 resets it. */
class EncoderCallbackAction(@JvmField val callback: EncoderCallback, @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Only kind 6 acts; every other kind leaves the flag as it is.
        if (kind == 6) callback.codecReset = true
    }
}
