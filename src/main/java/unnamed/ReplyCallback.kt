package unnamed

/** The reply to a host message. */
interface ReplyCallback {
    fun reply(reply: Any?)
}
