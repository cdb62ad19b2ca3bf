// Stand-in for WebRTC's EglRenderer: a plain renderer with no EGL behind it.
package org.webrtc

import java.util.concurrent.CountDownLatch

/** Renderer whose queued actions run at once. */
class EglRenderer {
    companion object {
        /** Runs the renderer's queued action. */
        @JvmStatic
        fun a(renderer: EglRenderer, action: Runnable) = action.run()

        /** Signals that the renderer has released. */
        @JvmStatic
        fun d(renderer: EglRenderer, latch: CountDownLatch) = latch.countDown()
    }
}
