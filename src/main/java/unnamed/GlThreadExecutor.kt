package unnamed

import android.os.Handler
import java.util.concurrent.Executor

/** Runs commands on the GL thread. */
class GlThreadExecutor(@JvmField val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        // Commands run one at a time, in post order, on the handler's thread.
        handler.post(command)
    }
}
