package unnamed

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

/** Draws each camera frame to the output surfaces on its own GL thread. */
open class FrameProcessor<R : GlRenderer>(@JvmField val renderer: R) : SurfaceTexture.OnFrameAvailableListener {
    @JvmField
    val pendingCaptures = ArrayList<PendingCapture>()

    /**
     * Keeps insertion order, so surfaces are drawn in the order they were added.
     */
    @JvmField
    val outputSurfaces = LinkedHashMap<OutputSurface, Surface>()

    @JvmField
    var inputSurfaceCount = 0

    @JvmField
    val glHandler = Handler(HandlerThread("GL").apply { start() }.looper)

    @JvmField
    val glExecutor = GlThreadExecutor(glHandler)

    init {
        // Posted to the GL thread, so initialize runs there before any work posted later.
        glExecutor.execute { renderer.initialize() }
    }

    override fun onFrameAvailable(texture: SurfaceTexture) {
        // updateTexImage latches the newest camera frame into the texture before drawing.
        texture.updateTexImage()
        drawFrame()
    }

    protected fun drawFrame() {
        outputSurfaces.values.forEach(renderer::draw)
    }
}

/** A capture waiting for the next frame. */
interface PendingCapture
