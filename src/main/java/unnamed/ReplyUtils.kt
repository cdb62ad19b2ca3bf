package unnamed

import android.util.Log

/** Sends replies to host messages. */
object ReplyUtils {
    @JvmStatic
    fun sendSuccess(value: Any?, callback: ReplyCallback) {
        // A success reply is a one-element list; an error reply has three elements.
        callback.reply(listOf(value))
    }

    /** Replies with the error's class name, message and stack trace. */
    @JvmStatic
    fun sendError(error: Throwable, callback: ReplyCallback) {
        callback.reply(listOf(error.javaClass.simpleName, error.message, Log.getStackTraceString(error)))
    }
}
