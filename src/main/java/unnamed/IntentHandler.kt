package unnamed

import android.content.Intent

/** Handles an intent. */
interface IntentHandler {
    fun handle(intent: Intent)
}
