package unnamed

import java.util.concurrent.Executor

/** An encoder: its state, its listener and what it waits on. */
class MediaEncoder(
    @JvmField val tag: String,
    @JvmField val config: Any?,
    @JvmField val listener: EncoderListener,
    @JvmField val listenerExecutor: Executor,
    private val timeLapse: Boolean,
) {
    /**
     * Video only when config is a VideoEncoderConfig; a null config counts as not video.
     */
    @JvmField
    val isVideoEncoder = config is VideoEncoderConfig

    @JvmField
    val lock = Any()

    @JvmField
    var state = State.CONFIGURED

    @JvmField
    val pendingCompleters = HashSet<ResultCompleter>()

    @JvmField
    val activeOutputs = HashSet<EncodedOutput>()

    /** Whether the encoder was made for a time-lapse recording. */
    fun needsTimeLapseFix() = timeLapse

    fun notifyError(code: Int, message: String?, cause: Throwable?) {
        // The listener is called through its executor, never directly from here.
        listenerExecutor.execute { listener.onEncodeError(code, message, cause) }
    }

    fun handleError(code: Int, message: String?, cause: Throwable?) {
        // State becomes ERROR before the listener is told of the error.
        state = State.ERROR
        notifyError(code, message, cause)
    }

    /** The encoder's states. */
    enum class State { CONFIGURED, STARTED, PAUSED, STOPPING, PENDING_START, PENDING_START_PAUSED, PENDING_RELEASE, ERROR, RELEASED }
}

/** An output that the encoder is writing. */
interface EncodedOutput

/** A video encoder's settings. */
class VideoEncoderConfig(@JvmField val frameRate: Int)
