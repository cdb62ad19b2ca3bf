package unnamed

import android.view.Surface
import java.util.concurrent.Executor

/** A camera output that is drawn to. */
interface OutputSurface {
    /**
     * onClose is the action run when this output closes.
     */
    fun getSurface(executor: Executor, onClose: OutputSurfaceAction): Surface
}
