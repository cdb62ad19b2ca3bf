/*
 * Static wrappers over android.util.Log for errors, with or without a throwable's stack trace, and
 * warnings, each under the caller's tag.
 */
package unnamed

import android.util.Log

/** Logging. */
object LogUtil {
    @JvmStatic
    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun logWarning(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun logException(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
