/*
 * Declares the binary messenger's calls: plain and replying sends to a named channel, handler
 * registration with or without a task queue, and making those queues.
 */
package unnamed

import java.nio.ByteBuffer

/** Sends binary messages and registers their handlers. */
interface BinaryChannel {
    fun sendMessage(channel: String, message: ByteBuffer?)

    fun sendMessageWithReply(channel: String, message: ByteBuffer?, reply: BinaryReplyCallback?)

    fun setHandler(channel: String, handler: IncomingMessageHandler?)

    fun setHandlerOnQueue(channel: String, handler: IncomingMessageHandler?, queue: TaskQueueHandle?)

    fun makeTaskQueue(options: QueueOptions): TaskQueueHandle
}
