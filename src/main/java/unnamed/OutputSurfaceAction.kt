package unnamed

/** Run when an output closes: drops its surface from the processor and the renderer. */
class OutputSurfaceAction(
    @JvmField val kind: Int,
    @JvmField val processor: FrameProcessor<*>,
    @JvmField val output: OutputSurface
) : Runnable {
    override fun run() {
        // remove returns null for an output already gone, so the renderer is not told twice.
        processor.outputSurfaces.remove(output)?.let(processor.renderer::unregisterOutputSurface)
    }
}
