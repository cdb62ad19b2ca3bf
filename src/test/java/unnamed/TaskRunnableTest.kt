/*
 * Tests TaskRunnable, which takes an integer kind, a target and an argument and, when run,
 * performs the action that kind selects. The actions cover frame processor setup and drawing on a
 * GL thread, surface termination, callable results, renderer actions, encoder callbacks, observer
 * notification, and plain forwards to handlers. Helpers run blocks on the processor's GL executor
 * and simulate camera frames, so GL-bound kinds can be checked synchronously. Many checks trace
 * how the target's counters and lists change across runs.
 */
package unnamed

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.net.Uri
import android.util.Size
import android.view.Surface
import com.hiennv.flutter_callkit_incoming.FlutterCallkitIncomingPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.AbstractMap
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.webrtc.EglRenderer

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * A fake output that hands out one fixed Surface and keeps the close action it was given. A
     * test can run that action later, as if the consumer had released the output.
     */
    private class Output : OutputSurface {
        val surface = Surface(SurfaceTexture(9))
        var onClose: Runnable? = null
        override fun getSurface(executor: Executor, onClose: OutputSurfaceAction) = surface.also { this.onClose = onClose }
    }

    /** Runs the block on the processor's GL thread and waits for it. */
    private fun onGl(processor: FrameProcessor<*>, block: () -> Unit = {}) {
        // The future completes with the block's result or its failure, carrying the outcome back
        // from the GL thread.
        val done = CompletableFuture<Unit>()
        processor.glExecutor.execute { runCatching(block).fold(done::complete, done::completeExceptionally) }
        try {
            // The five-second limit makes a stuck GL thread fail the test rather than hang it.
            done.get(5, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            // Unwrapping the ExecutionException lets assertThrows see the block's own exception
            // type, as the IllegalStateException check relies on.
            throw e.cause!!
        }
    }

    /** Delivers a new frame to the texture as the camera would. */
    private fun frame(processor: FrameProcessor<*>, texture: SurfaceTexture) {
        // Calls SurfaceTexture's static postEventFromNative through reflection with a weak
        // reference to the texture, the way a new frame is signalled. It then waits for a no-op on
        // the GL executor.
        ReflectionHelpers.callStaticMethod<Unit>(
            SurfaceTexture::class.java, "postEventFromNative",
            ClassParameter.from(WeakReference::class.java, WeakReference(texture))
        )
        onGl(processor)
    }

    /**
     * Builds an encoder named "enc", the tag its log lines use, with a config whose 30 shows up as
     * time-lapse-fps. The default executor runs posted work inline.
     */
    private fun encoder(listener: EncoderListener, timeLapse: Boolean = false, executor: Executor = Executor(Runnable::run)) =
        MediaEncoder("enc", VideoEncoderConfig(30), listener, executor, timeLapse)

    @Test
    fun frameProcessorDrawsEachInputFrameToItsOutputsUntilClosed() {
        val processor = FrameProcessor(GlRenderer())
        val capture = object : PendingCapture {}
        // Kinds 0, 1 and 2 add a pending capture, an output surface and an input surface. Kind 2
        // must run on the GL thread, as the next test shows.
        TaskRunnable(0, processor, capture).run()
        val output = Output()
        TaskRunnable(1, processor, output).run()
        val request = InputSurfaceRequest(Size(4, 3), true)
        onGl(processor) { TaskRunnable(2, processor, request).run() }
        val texture = (request.releaser as InputSurfaceReleaser).texture
        // One frame on the input texture yields one draw to the single output.
        frame(processor, texture)
        assertEquals(listOf(capture), processor.pendingCaptures)
        assertEquals(setOf(output.surface), processor.renderer.outputSurfaces)
        assertEquals(listOf(1, 1), listOf(processor.renderer.drawCount, processor.inputSurfaceCount))
        // Closing the request drops the input surface count to 0, so the next frame draws nothing.
        // Running the output's close action removes it from both the processor and the renderer.
        request.close()
        onGl(processor)
        frame(processor, texture)
        output.onClose!!.run()
        assertEquals(listOf(1, 0), listOf(processor.renderer.drawCount, processor.inputSurfaceCount))
        assertTrue(processor.outputSurfaces.isEmpty() && processor.renderer.outputSurfaces.isEmpty())
    }

    @Test
    fun inputSurfacesNeedTheGlThreadOfAnInitializedRenderer() {
        val processor = FrameProcessor(GlRenderer())
        val request = InputSurfaceRequest(Size(4, 3), true)
        // Kind 2 throws IllegalStateException off the GL thread, and on it too when the renderer
        // is not initialized.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(2, processor, request).run() }
        assertThrows(IllegalStateException::class.java) {
            onGl(processor) {
                processor.renderer.initialized = false
                TaskRunnable(2, processor, request).run()
            }
        }
        assertEquals(2, processor.inputSurfaceCount)
    }

    @Test
    fun dualFrameProcessorDrawsOnlyOnSecondaryFrames() {
        val processor = DualFrameProcessor(DualGlRenderer())
        val output = Output()
        // Kind 6 adds the output and kind 5 adds the input surfaces: primary for true, secondary
        // for false.
        TaskRunnable(6, processor, output).run()
        val primary = InputSurfaceRequest(Size(4, 3), true)
        val secondary = InputSurfaceRequest(Size(4, 3), false)
        onGl(processor) {
            TaskRunnable(5, processor, primary).run()
            TaskRunnable(5, processor, secondary).run()
        }
        // A frame on the primary texture draws nothing and one on the secondary draws once, so
        // drawCount is 1 with two input surfaces.
        frame(processor, processor.primaryTexture!!)
        frame(processor, processor.secondaryTexture!!)
        assertEquals(listOf(1, 2), listOf(processor.renderer.drawCount, processor.inputSurfaceCount))
        // Closing the secondary request and the output leaves one input surface and no renderer
        // outputs once the GL executor has run.
        secondary.close()
        output.onClose!!.run()
        onGl(processor)
        assertEquals(1, processor.inputSurfaceCount)
        assertTrue(processor.renderer.outputSurfaces.isEmpty())
    }

    @Test
    fun surfaceTerminationLowersTheCountOrThrowsWithTheSurfacesState() {
        val surface = ManagedSurface()
        val total = ManagedSurface.totalCount.get()
        // After close, kind 3 sees termination complete normally and lowers the shared totalCount
        // by one.
        surface.close()
        TaskRunnable(3, surface, "trace").run()
        assertEquals(total - 1, ManagedSurface.totalCount.get())
        // If the termination future failed, kind 3 throws IllegalArgumentException naming the
        // surface's state. It also logs the given trace under the DeferrableSurface tag.
        val failed = ManagedSurface().apply { terminationFuture.completeExceptionally(IOException()) }
        val error = assertThrows(IllegalArgumentException::class.java) { TaskRunnable(3, failed, "trace").run() }
        assertTrue(error.message!!.contains("[closed: false, use_count: 0]"))
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").any { it.msg.endsWith("Stack Trace:\ntrace") })
    }

    @Test
    fun callableValueOrExceptionGoesIntoTheResult() {
        val got = ArrayList<Any?>()
        val result = object : CallableResult {
            override fun set(value: Any?) { got.add(value) }
            override fun setException(error: Throwable) { got.add(error) }
        }
        val boom = Exception()
        // Kind 4 runs the Callable and passes its value to set, or the thrown exception to
        // setException.
        TaskRunnable(4, Callable { 5 }, ResultHolder(result)).run()
        TaskRunnable(4, Callable { throw boom }, ResultHolder(result)).run()
        assertEquals(listOf(5, boom), got)
    }

    @Test
    fun rendererActionsRunThroughTheRenderer() {
        var ran = false
        val latch = CountDownLatch(1)
        // Kind 7 runs the Runnable through the renderer and kind 8 counts the latch down, both
        // before run returns, as the next assertion relies on.
        TaskRunnable(7, EglRenderer(), Runnable { ran = true }).run()
        TaskRunnable(8, EglRenderer(), latch).run()
        assertTrue(ran && latch.count == 0L)
    }

    @Test
    fun encoderResetIsPostedAndANullCallbackThrowsAtOnce() {
        val callback = EncoderCallback(encoder(Recorder()))
        val posted = ArrayList<Runnable>()
        // Kind 9 only posts the codec reset to the executor; codecReset becomes true once the
        // posted runnable runs.
        TaskRunnable(9, Executor { posted.add(it) }, callback).run()
        assertFalse(callback.codecReset)
        posted.single().run()
        assertTrue(callback.codecReset)
        // A null callback throws NullPointerException during run and posts nothing, so one posted
        // task remains.
        assertThrows(NullPointerException::class.java) { TaskRunnable(9, Executor { posted.add(it) }, null).run() }
        assertEquals(1, posted.size)
    }

    @Test
    fun encoderDropsCompletersOutputsAndHandsOnData() {
        val r = Recorder()
        val encoder = encoder(r)
        val output = object : EncodedOutput {}
        val data = object : EncodedData {}
        encoder.pendingCompleters.add(r)
        encoder.activeOutputs.add(output)
        // Kind 10 removes the completer, kind 11 removes the output, and kind 18 hands the data to
        // the listener's onEncodedData.
        TaskRunnable(10, encoder, r).run()
        TaskRunnable(11, encoder, output).run()
        TaskRunnable(18, r, data).run()
        assertTrue(encoder.pendingCompleters.isEmpty() && encoder.activeOutputs.isEmpty())
        assertEquals(listOf(data), r.calls)
    }

    @Test
    fun codecErrorsAreHandledOnlyInActiveStates() {
        val r = Recorder()
        val encoder = encoder(r)
        val callback = EncoderCallback(encoder)
        // Across the three codec errors the listener gets a single code, 1, and the encoder ends
        // in ERROR.
        TaskRunnable(15, callback, codecException()).run()
        encoder.state = MediaEncoder.State.RELEASED
        TaskRunnable(15, callback, codecException()).run()
        encoder.state = MediaEncoder.State.STOPPING
        TaskRunnable(15, callback, codecException()).run()
        assertEquals(MediaEncoder.State.ERROR, encoder.state)
        assertEquals(listOf(1), r.calls)
    }

    @Test
    fun formatChangesReachTheListenerWithTimeLapseKeysUntilReset() {
        val r = Recorder()
        val timeLapse = EncoderCallback(encoder(r, timeLapse = true))
        val plain = EncoderCallback(encoder(r).apply { state = MediaEncoder.State.STARTED })
        val format = MediaFormat()
        val plainFormat = MediaFormat()
        // Of the four format changes, two reach the listener, one from each encoder. The
        // time-lapse encoder's format gains time-lapse-fps 30 from the config, while the plain one
        // gains no time-lapse-enable key.
        TaskRunnable(16, timeLapse, format).run()
        timeLapse.encoder.state = MediaEncoder.State.PAUSED
        TaskRunnable(16, timeLapse, format).run()
        TaskRunnable(16, plain, plainFormat).run()
        plain.codecReset = true
        TaskRunnable(16, plain, plainFormat).run()
        assertEquals(listOf(format, plainFormat), r.calls)
        assertEquals(30, format.getInteger("time-lapse-fps"))
        assertFalse(plainFormat.containsKey("time-lapse-enable"))
    }

    @Test
    fun aRejectedFormatPostIsLogged() {
        // This executor throws RejectedExecutionException, so posting the format change fails and
        // the encoder logs that under its name.
        val callback = EncoderCallback(encoder(Recorder()) { throw RejectedExecutionException() })
        callback.encoder.state = MediaEncoder.State.STARTED
        TaskRunnable(16, callback, MediaFormat()).run()
        assertTrue(ShadowLog.getLogsForTag("enc").any { it.msg == "Unable to post to the supplied executor." })
    }

    @Test
    fun stateObserversAreNotifiedAndRemoved() {
        val seen = ArrayList<StateValue>()
        val observer = object : StateObserver {
            override fun onStateChanged(value: StateValue) { seen.add(value) }
        }
        val value = object : StateValue {}
        val registry = ObserverRegistry().apply { observers.add(observer) }
        // Kind 12 notifies the entry's observer, kind 14 notifies the observer directly, and kind
        // 13 removes it from the registry.
        TaskRunnable(12, AbstractMap.SimpleEntry(observer, 0), value).run()
        TaskRunnable(14, observer, value).run()
        TaskRunnable(13, registry, observer).run()
        assertEquals(listOf(value, value), seen)
        assertTrue(registry.observers.isEmpty())
    }

    @Test
    fun forwardsReachTheirTargets() {
        val calls = ArrayList<Any?>()
        val consumer = SurfaceConsumer()
        val surface = Surface(SurfaceTexture(1))
        // Kind 19 sets the surface on the adapter's consumer, and kind 20 hands the intent to the
        // handler.
        TaskRunnable(19, SurfaceOutputAdapter(consumer), surface).run()
        val intent = Intent("open")
        TaskRunnable(20, object : IntentHandler { override fun handle(intent: Intent) { calls.add(intent) } }, intent).run()
        val save = object : SaveCallback {
            override fun onSaved(path: String?) { calls.add(path) }
            override fun onError(message: String, detail: String?) { calls.add(detail) }
        }
        // A file Uri is saved as its path, /pictures/a.jpg. An IOException is reported with its
        // message as the detail.
        TaskRunnable(21, save, Uri.parse("file:///pictures/a.jpg")).run()
        TaskRunnable(22, save, IOException("disk full")).run()
        val r = Recorder()
        // Kind 26 replies with the value. Kind 27 records null on the Recorder and then cancels
        // the future.
        TaskRunnable(26, ReplyHolder(r), "answer").run()
        TaskRunnable(27, r, object : CancellableFuture { override fun cancel(mayInterruptIfRunning: Boolean) = r.calls.add("cancelled") }).run()
        val event = object : SessionEvent {}
        TaskRunnable(28, object : SessionController { override fun apply(event: SessionEvent) { calls.add(event) } }, event).run()
        val released = object : Releasable { override fun release() { calls.add("released") } }
        // Kinds 40 and 41 together produce three release calls, the latter even with a null
        // argument.
        TaskRunnable(40, released, released).run()
        TaskRunnable(41, released, null).run()
        assertSame(surface, consumer.surface)
        assertEquals(listOf(intent, "/pictures/a.jpg", "disk full", event, "released", "released", "released"), calls)
        assertEquals(listOf("answer", null, "cancelled"), r.calls)
    }

    @Test
    fun pluginEventsReachTheirHandlers() {
        val handler = FlutterCallkitIncomingPlugin.EventCallbackHandler()
        val event = mapOf("event" to "accept")
        // Kind 23 adds the event map to the handler's events. Kind 25 passes the intent on to the
        // background service's handled list and counts the latch down.
        TaskRunnable(23, handler, event).run()
        val intent = Intent("message")
        val latch = CountDownLatch(1)
        TaskRunnable(25, intent, latch).run()
        assertEquals(listOf(event), handler.events)
        assertSame(intent, FlutterFirebaseMessagingBackgroundService.B.handled.last())
        assertEquals(0L, latch.count)
    }

    @Test
    fun deletingAnAppCompletesEvenWhenUnknownAndFailsOnOtherErrors() {
        val r = Recorder()
        // Constructing App registers the name. Deleting it completes with Unit, and a second
        // delete of the same name also completes with Unit.
        AppRegistry.App("app")
        TaskRunnable(24, "app", r).run()
        TaskRunnable(24, "app", r).run()
        assertEquals(listOf(Unit, Unit), r.calls)
        val failures = ArrayList<Throwable>()
        AppRegistry.App("other")
        // When complete throws, the exception is passed to fail rather than escaping run.
        TaskRunnable(24, "other", object : TaskResult {
            override fun complete(value: Any?) = throw UnsupportedOperationException()
            override fun fail(error: Throwable) { failures.add(error) }
        }).run()
        assertTrue(failures.single() is UnsupportedOperationException)
    }
}
