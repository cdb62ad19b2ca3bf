package unnamed

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

/** The camera's request for an input surface. */
class InputSurfaceRequest(@JvmField val resolution: Size, @JvmField val primary: Boolean) {
    @JvmField
    var transformListener: RequestAction? = null

    @JvmField
    var surface: Surface? = null

    @JvmField
    var releaser: Runnable? = null

    private var executor: Executor? = null

    fun setTransformListener(executor: Executor, listener: RequestAction) {
        transformListener = listener
    }

    /**
     * Surface, executor and releaser are set together, so close can rely on the executor whenever
     * a releaser is set.
     */
    fun provideSurface(surface: Surface, executor: Executor, releaser: Runnable) {
        this.surface = surface
        this.executor = executor
        this.releaser = releaser
    }

    /** The camera is done with the surface: releases it. */
    fun close() {
        // Does nothing before provideSurface; after it, the releaser runs on the executor given
        // there.
        releaser?.let { executor!!.execute(it) }
    }
}

/** The transform listener of a request. */
class RequestAction(
    @JvmField val kind: Int,
    @JvmField val processor: FrameProcessor<*>,
    @JvmField val request: InputSurfaceRequest
)
