// Stand-in for the messaging plugin's background isolate: it keeps each message intent it handles.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch

/** The background messaging service. */
class FlutterFirebaseMessagingBackgroundService {
    /** Hands messages to the background isolate. */
    class B {
        companion object {
            @JvmField
            val handled = ArrayList<Intent>()

            /** Handles the message intent, then counts the latch down. */
            @JvmStatic
            fun a(intent: Intent, latch: CountDownLatch) {
                handled.add(intent)
                latch.countDown()
            }
        }
    }
}
