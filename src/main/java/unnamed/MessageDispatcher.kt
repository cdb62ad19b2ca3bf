package unnamed

import java.nio.ByteBuffer

/** The host's binary messenger. */
interface MessageDispatcher {
    fun sendMessageWithReply(channel: String, message: ByteBuffer?, reply: BinaryReplyCallback?)

    fun setHandlerOnQueue(channel: String, handler: IncomingMessageHandler?, queue: TaskQueueHandle?)

    /**
     * Makes a queue to pass to setHandlerOnQueue.
     */
    fun makeTaskQueue(options: QueueOptions): TaskQueueHandle
}

/** Receives the reply to a binary message. */
interface BinaryReplyCallback

/** Handles the messages that arrive on a channel. */
interface IncomingMessageHandler

/** A queue that handlers run on. */
interface TaskQueueHandle

/** How a task queue is made. */
interface QueueOptions
