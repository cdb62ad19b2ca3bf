package unnamed

/** Holds the encoder that codec callbacks are for. */
open class EncoderCallbackHolder(@JvmField val encoder: MediaEncoder)
