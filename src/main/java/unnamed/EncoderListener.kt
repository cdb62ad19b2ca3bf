package unnamed

import android.media.MediaFormat

/** The encoder's user. */
interface EncoderListener {
    fun onOutputConfigUpdate(action: OutputConfigAction)

    fun onEncodedData(data: EncodedData)

    /**
     * Message and cause may be null, so code is the only required detail.
     */
    fun onEncodeError(code: Int, message: String?, cause: Throwable?)
}

/** An output format change for the listener. */
class OutputConfigAction(@JvmField val mediaFormat: MediaFormat, @JvmField val kind: Int)

/** Encoded data. */
interface EncodedData
