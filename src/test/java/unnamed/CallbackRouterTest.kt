/*
 * Exercises CallbackRouter, whose constructor takes a target object and an integer kind, and whose
 * many methods each act on that target: menu callbacks, message sending, JPEG packet processing,
 * result reporting, byte reading, drawable conversion and more. Each test builds a router over a
 * fake or a Robolectric-backed platform object, calls one method and checks what reached the fake,
 * often by comparing an ordered list of recorded calls. Recorder gathers calls on several
 * host-side interfaces into one shared list, so a single assertion can cover their order.
 */
package unnamed

import android.content.Intent
import android.graphics.*
import android.graphics.drawable.*
import android.hardware.camera2.CameraCaptureSession
import android.media.ExifInterface
import android.media.MediaCodec
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.*
import android.util.Size
import android.view.View
import android.widget.EditText
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.*
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.atomic.*
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

/** Records the calls made on the host-side interfaces that it implements. */
class Recorder : ChannelResult, ReplyResult, ReplyCallback, ResultCompleter, TaskResult, EncoderListener {
    /**
     * Every callback appends exactly one entry in call order. The error and encoder-error
     * callbacks keep only their code, and the output-config callback keeps only its media format,
     * so assertions compare just those values.
     */
    val calls = ArrayList<Any?>()
    override fun success(result: Any?) { calls.add(result) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { calls.add(errorCode) }
    override fun notImplemented() { calls.add("notImplemented") }
    override fun reply(reply: Any?) { calls.add(reply) }
    override fun complete(value: Any?) { calls.add(value) }
    override fun fail(error: Throwable) { calls.add(error) }
    override fun onOutputConfigUpdate(action: OutputConfigAction) { calls.add(action.mediaFormat) }
    override fun onEncodedData(data: EncodedData) { calls.add(data) }
    override fun onEncodeError(code: Int, message: String?, cause: Throwable?) { calls.add(code) }
}

/**
 * Makes the (int, int, String) constructor of MediaCodec.CodecException accessible by reflection
 * and builds an exception with both ints 1 and the message "codec". The encoder checks tell it
 * apart from a plain exception by the code they report.
 */
fun codecException(): MediaCodec.CodecException = MediaCodec.CodecException::class.java
    .getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java)
    .apply { isAccessible = true }.newInstance(1, 1, "codec")

/**
 * Native graphics mode makes Bitmap, BitmapFactory and JPEG output produce real pixels, which the
 * YUV and drawable tests read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallbackRouterTest {
    private val context = RuntimeEnvironment.getApplication()

    // A square fake camera image: width and height both equal size. Its close only records the
    // call, so tests can check that the router closes images both on success and on failure.
    private class Image(val size: Int, vararg val planes: CameraImage.Plane) : CameraImage {
        var closed = false
        override fun planes() = arrayOf(*planes)
        override fun width() = size
        override fun height() = size
        override fun close() { closed = true }
    }

    // Each buffer() call wraps the array afresh, so every read starts at position 0. Pixel stride
    // is always 1, and the row stride defaults to 0.
    private fun plane(bytes: ByteArray, rowStride: Int = 0) = object : CameraImage.Plane {
        override fun buffer() = ByteBuffer.wrap(bytes)
        override fun rowStride() = rowStride
        override fun pixelStride() = 1
    }

    // Builds an 8x8 JpegPacket over the image with rotation 90, an identity matrix, the capture
    // result "meta" and an EXIF read from an empty stream. It is wrapped in a JpegRequest that
    // also carries 90, and the crop defaults to the whole 8x8 frame.
    private fun request(image: CameraImage, format: Int, crop: Rect = Rect(0, 0, 8, 8)) = JpegRequest(
        JpegPacket(image, ExifData(ExifReader(ByteArrayInputStream(ByteArray(0)))), format, Size(8, 8), crop, 90, Matrix(), "meta"),
        90
    )

    private fun quirks(quirk: IncorrectJpegMetadataQuirk?) = CallbackRouter(object : ConfigSource {
        override fun <T> get(type: Class<T>) = type.cast(quirk)
    })

    @Test
    fun menusCloseAndPrepareThroughPresenterOrActivity() {
        val calls = ArrayList<Any>()
        val presenter = OverflowMenuPresenter()
        presenter.menu = MenuModel()
        presenter.callback = object : MenuCallback {
            override fun onPanelClosed(menu: MenuModel, allMenusAreClosing: Boolean) { calls.add(menu) }
            override fun onPrepareMenu(menu: MenuModel) = calls.add(menu)
        }
        val root = MenuModel()
        val sub = SubMenuModel(SubMenuModel(root))
        val router = CallbackRouter(presenter, 0)
        // Closing the inner submenu reports sub to the presenter's callback and, as the next
        // assertion shows, marks root, two levels out, as closed.
        router.onPanelClosed(sub, true)
        assertTrue(root.closed && router.onPrepareMenu(sub))
        // Preparing the presenter's own menu returns false and leaves calls unchanged, so only
        // sub's prepare has been recorded.
        assertFalse(router.onPrepareMenu(presenter.menu!!))
        val activity = CallbackRouter(object : ActivityDelegate {
            override val window = object : ActivityDelegate.Window {
                override val callback = object : ActivityDelegate.Callback {
                    override fun onMenuOpened(featureId: Int, menu: MenuModel) = calls.add(featureId)
                }
            }
            override fun closeActionMenu(menu: MenuModel) { calls.add(menu) }
        }, 3)
        // The activity-backed router (kind 3) sends a closing menu to closeActionMenu. Its prepare
        // goes to the window callback's onMenuOpened with feature id 108, and that call's result
        // is returned.
        activity.onPanelClosed(root, false)
        assertTrue(activity.onPrepareMenu(root))
        assertEquals(listOf(sub, sub, root, 108), calls)
    }

    @Test
    fun messengerCallsReachTheDispatcher() {
        val calls = ArrayList<Any?>()
        val queue = object : TaskQueueHandle {}
        val router = CallbackRouter(object : MessageDispatcher {
            override fun sendMessageWithReply(channel: String, message: ByteBuffer?, reply: BinaryReplyCallback?) {
                calls.addAll(listOf(channel, reply))
            }
            override fun setHandlerOnQueue(channel: String, handler: IncomingMessageHandler?, queue: TaskQueueHandle?) {
                calls.addAll(listOf(channel, queue))
            }
            override fun makeTaskQueue(options: QueueOptions) = queue
        }, 1)
        val reply = object : BinaryReplyCallback {}
        // sendMessage reaches sendMessageWithReply with a null reply, and setHandler reaches
        // setHandlerOnQueue with a null queue. Each call therefore adds its channel and its reply
        // or queue to calls in order, and makeTaskQueue returns the dispatcher's own queue.
        router.sendMessage("a", null)
        router.sendMessageWithReply("b", null, reply)
        router.setHandler("c", null)
        router.setHandlerOnQueue("d", null, queue)
        assertSame(queue, router.makeTaskQueue(object : QueueOptions {}))
        assertEquals(listOf("a", null, "b", reply, "c", null, "d", queue), calls)
    }

    @Test
    fun jpegPacketsKeepTheirBytesAndTrimOnlyABrokenChainWithTheQuirk() {
        val pending = object : PendingOutput {}
        // A kind-25 router over a PendingOutput returns its own target from apply, here given a
        // null input.
        assertSame(pending, CallbackRouter(pending, 25).apply(null))
        val padded = byteArrayOf(0, 0, 1, 2, -1, -40, -1, -38, 9)
        val chained = byteArrayOf(-1, -40, -1, -32, 0, 2, -1, -38, 9)
        val image = Image(8, plane(padded))
        // Without the quirk the plane bytes come back whole, the format and capture result carry
        // over, and the image is closed.
        val plain = quirks(null).apply(request(image, ImageFormat.JPEG)) as JpegPacket
        assertArrayEquals(padded, plain.data() as ByteArray)
        assertEquals(listOf(ImageFormat.JPEG, "meta", true), listOf(plain.format(), plain.cameraCaptureResult(), image.closed))
        val quirk = quirks(IncorrectJpegMetadataQuirk())
        // With the quirk and JPEG_R, the first four bytes of padded are dropped and the last five
        // are kept. The chained array passes through unchanged even with the quirk.
        val trimmed = quirk.apply(request(Image(8, plane(padded)), ImageFormat.JPEG_R)) as JpegPacket
        assertArrayEquals(byteArrayOf(-1, -40, -1, -38, 9), trimmed.data() as ByteArray)
        assertArrayEquals(chained, (quirk.apply(request(Image(8, plane(chained)), ImageFormat.JPEG)) as JpegPacket).data() as ByteArray)
        val other = Image(8, plane(padded))
        // An NV21 packet is rejected with IllegalArgumentException, and the image is still closed.
        assertThrows(IllegalArgumentException::class.java) { quirk.apply(request(other, ImageFormat.NV21)) }
        assertTrue(other.closed)
    }

    @Test
    fun yuvIsEncodedToAJpegOfTheCropWithTheRotationInItsExif() {
        // An 8x8 luma plane of 80s at row stride 8, plus two 4x4 chroma planes filled with -128 at
        // row stride 4.
        val image = Image(8, plane(ByteArray(64) { 80 }, 8), plane(ByteArray(16) { -128 }, 4), plane(ByteArray(16) { -128 }, 4))
        // Crop (2, 2, 6, 8) is 4 wide and 6 tall, so the JPEG decodes to 4x6. The red channel at
        // (1, 1) may differ from the luma value 80 by at most 4.
        val output = CallbackRouter(null, 0).apply(request(image, ImageFormat.YUV_420_888, Rect(2, 2, 6, 8))) as JpegPacket
        val bytes = output.data() as ByteArray
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(listOf(4, 6), listOf(bitmap.width, bitmap.height))
        assertTrue(Color.red(bitmap.getPixel(1, 1)) in 76..84)
        val exif = ExifInterface(ByteArrayInputStream(bytes))
        // The packet's rotation of 90 ends up as the EXIF orientation tag rather than in the
        // pixels, which is why the decoded size stays 4x6.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        // The output crop is rebased to the origin, and the sensor-to-buffer transform becomes a
        // translation by minus the crop's left and top, (-2, -2).
        assertEquals(listOf(ImageFormat.JPEG, Size(4, 6), Rect(0, 0, 4, 6)), listOf(output.format(), output.size(), output.cropRect()))
        assertEquals(Matrix().apply { setTranslate(-2f, -2f) }, output.sensorToBufferTransform())
        // A 4x4 image with the default 8x8 crop reaches outside the frame, so the router throws
        // CaptureFailure with code 1. Both images end up closed.
        val outside = Image(4, plane(ByteArray(16), 4), plane(ByteArray(4), 2), plane(ByteArray(4), 2))
        assertEquals(1, assertThrows(CaptureFailure::class.java) { CallbackRouter(null, 0).apply(request(outside, ImageFormat.YUV_420_888)) }.code)
        assertTrue(image.closed && outside.closed)
    }

    @Test
    fun intentSenderResultsGoToTheOldestLaunchsFragmentOnly() {
        val got = ArrayList<Any?>()
        val registry = FragmentRegistry()
        registry.fragmentStore.fragments["f"] = object : FragmentRegistry.Fragment {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                got.addAll(listOf(requestCode, resultCode, data))
            }
        }
        registry.pendingLaunches.add(LaunchedFragment("f", 7))
        registry.pendingLaunches.add(LaunchedFragment("gone", 8))
        val data = Intent("x")
        // Two launches are queued, but three calls produce only one delivery: to fragment "f",
        // with request code 7, result -1 and the intent. The other two calls deliver nothing.
        repeat(3) { CallbackRouter(registry, 0).handleIntentSenderResult(ActivityResultData(-1, data)) }
        assertEquals(listOf(7, -1, data), got)
    }

    @Test
    fun byteReaderReadsBigEndianAndStopsAtTheEnd() {
        val router = CallbackRouter(ByteArrayInputStream(byteArrayOf(1, 2, -1)), 0)
        // Reads are big-endian: bytes 1 and 2 read as 1 * 256 + 2 = 258, and -1 reads unsigned as
        // 255. The next read finds the stream empty and throws EndOfStreamException.
        assertEquals(listOf(258, 255), listOf(router.getUInt16(), router.getUInt8().toInt()))
        assertThrows(EndOfStreamException::class.java) { router.getUInt8() }
        // This stream's own skip always returns 0, while read yields three bytes of 1 and then -1.
        val stalling = CallbackRouter(object : InputStream() {
            var left = 3
            override fun read() = if (left-- > 0) 1 else -1
            override fun skip(n: Long) = 0L
        }, 0)
        // A negative skip returns 0. skip(2) still returns 2, which can only come from reading,
        // since the stream's own skip advances nothing. skip(5) returns 1 because only one byte is
        // left.
        assertEquals(listOf(0L, 2L, 1L), listOf(stalling.skip(-1), stalling.skip(2), stalling.skip(5)))
    }

    @Test
    fun permissionAndFutureResultsAreAnsweredByKind() {
        val r = Recorder()
        val boom = RuntimeException("boom")
        CallbackRouter(r, 0).reportResult(true)
        CallbackRouter(r, 0).reportPermissionInProgress()
        CallbackRouter(r, 6).onSuccess("ignored")
        CallbackRouter(r, 8).onFailure(CancelledFailure())
        CallbackRouter(r, 9).onSuccess(5)
        CallbackRouter(r, 9).onFailure(boom)
        CallbackRouter(r, 1).onSuccess("done")
        CallbackRouter(r, 1).onFailure(boom)
        CallbackRouter(CallbackHolder(ResultBridge(r)), 23).onSuccess("text")
        CallbackRouter(CallbackHolder(ResultBridge(r)), 0).onError(IllegalStateException())
        val encoder = CallbackRouter(EncoderCallback(MediaEncoder("enc", null, r, Runnable::run, false)), 20)
        encoder.onSuccess("ignored")
        encoder.onFailure(codecException())
        encoder.onFailure(boom)
        // In order: the permission result true, then the in-progress error code. Kinds 6 and 8
        // each record a one-element list holding null, and kind 9 turns the Int 5 into listOf(5L).
        // Kind 9's failure records a list starting with the exception's class name and message.
        assertEquals(listOf(true, "permissionRequestInProgress", listOf(null), listOf(null), listOf(5L)), r.calls.take(5))
        assertEquals(listOf("RuntimeException", "boom"), (r.calls[5] as List<*>).take(2))
        // Kind 1 completes with "done" and fails with boom. The bridged success passes "text", and
        // the error reports the exception's class name as its code. The encoder callback (kind 20)
        // adds nothing for success, then reports code 1 for the codec exception and 0 for the
        // plain one.
        assertEquals(listOf("done", boom, "text", "IllegalStateException", 1, 0), r.calls.drop(6))
        // When complete throws, the thrown exception is handed to fail, so boom is the last entry.
        CallbackRouter(object : FutureCompleter {
            override fun complete(value: Any?) = throw boom
            override fun fail(error: Throwable) { r.calls.add(error) }
        }, 1).onSuccess(null)
        assertSame(boom, r.calls.last())
    }

    @Test
    fun drawablesAreDrawnIntoAPooledBitmapUnlessTheirOwnFits() {
        // The bitmap source creates a new bitmap per request, so any result not taken from the
        // drawable is a fresh bitmap of the requested size and config.
        val router = CallbackRouter(object : BitmapSource {
            override fun obtain(width: Int, height: Int, config: Bitmap.Config) = Bitmap.createBitmap(width, height, config)
        }, 0)
        val argb = Bitmap.Config.ARGB_8888
        val own = Bitmap.createBitmap(10, 20, argb)
        val drawable = BitmapDrawable(context.resources, own)
        // A BitmapDrawable's own 10x20 bitmap is returned as is, both for a 5x10 target in mode 2
        // and for an unbounded target in mode 1.
        assertSame(own, router.drawableToBitmap(drawable, argb, TargetSize.Sized(5, 10), 2, false))
        assertSame(own, router.drawableToBitmap(drawable, argb, UnboundedSize, 1, false))
        val color = ColorDrawable(Color.RED).apply { setBounds(1, 2, 3, 4) }
        // The color drawable has no bitmap of its own, so it is drawn into a new one. For a
        // 256x128 target, mode 2 yields 128x128 and mode 1 yields 256x256: the square side follows
        // the smaller or the larger dimension.
        val fit = router.drawableToBitmap(color, argb, TargetSize.Sized(256, 128), 2, false)
        val fill = router.drawableToBitmap(color, argb, TargetSize.Sized(256, 128), 1, false)
        assertEquals(listOf(128, 128, 256, 256), listOf(fit.width, fit.height, fill.width, fill.height))
        // The drawn bitmap is filled red, and the drawable's bounds are back to (1, 2, 3, 4)
        // afterwards.
        assertEquals(listOf(Color.RED, Rect(1, 2, 3, 4)), listOf(fit.getPixel(64, 64), color.bounds))
        assertThrows(NullPointerException::class.java) { router.drawableToBitmap(color, argb, UnboundedSize, 0, false) }
    }

    @Test
    fun assetFactoriesWrapTheManager() {
        val router = CallbackRouter(context.assets, 0)
        // createAssetLoader returns an AssetLoader holding the router's asset manager and the
        // router itself as factory. openAsset wraps the given path in an AssetPathFetcher.
        val loader = router.createAssetLoader(object : LoaderRegistry {}) as AssetLoader
        assertTrue(loader.manager === context.assets && loader.factory === router)
        assertEquals("a.txt", (router.openAsset(context.assets, "a.txt") as AssetPathFetcher).path)
    }

    @Test
    fun aPendingValueIsAppliedOnceAndOnlyWhenItDiffers() {
        var applied = 0
        val owner = object : PendingValueOwner {
            override val pendingValue = AtomicReference<Any?>(2)
            override fun currentValue() = 1
            override fun applyChange() { applied++ }
        }
        val router = CallbackRouter(owner, 0)
        // The pending value 2 differs from the current value 1, so the first flush applies once
        // and the second applies nothing. After pending is set to 1, equal to the current value,
        // the third flush also applies nothing, leaving applied at 1.
        router.flushPending()
        router.flushPending()
        owner.pendingValue.set(1)
        router.flushPending()
        assertEquals(1, applied)
    }

    @Test
    fun connectivityCheckAnswersTheTransportNames() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val r = Recorder()
        val router = CallbackRouter(ValueHolder(manager), 0)
        // With VPN and Wi-Fi on the active network, "check" answers ["wifi", "vpn"], with wifi
        // first although VPN was added first. With no transports it answers ["none"], and any
        // other method is answered as not implemented.
        router.onMethodCall(MethodCallInfo("check"), r)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
        router.onMethodCall(MethodCallInfo("check"), r)
        router.onMethodCall(MethodCallInfo("other"), r)
        assertEquals(listOf(listOf("wifi", "vpn"), listOf("none"), "notImplemented"), r.calls)
    }

    @Test
    fun textChangesAreEmittedUntilCancelled() = runBlocking {
        val text = EditText(context)
        val got = ArrayList<Any?>()
        // Started undispatched, the collector registers on the text field before the first
        // setText. Each yield lets an emission run before the next change.
        val job = launch(start = CoroutineStart.UNDISPATCHED) {
            CallbackRouter(text).collect(object : FlowSink {
                override suspend fun emit(value: Any?) { got.add(value) }
            })
        }
        for (value in listOf("a", "ab")) {
            yield()
            text.setText(value)
        }
        yield()
        // After cancellation nothing more is emitted, so "abc" is absent. The field's initial
        // empty text was never emitted either.
        job.cancelAndJoin()
        text.setText("abc")
        yield()
        assertEquals(listOf("a", "ab"), got)
    }

    @Test
    fun entryRemovalSignalsOnlyAnAttachedView() {
        val sent = ArrayList<Int>()
        val channel = object : HostState.Channel {
            override fun send(id: Int, signal: Signal) { sent.addAll(listOf(id, signal.code)) }
        }
        val key = object : EntryKey {}
        val registry = HostState.Registry().apply { entries[key] = EntryRecord(4) }
        // The registry maps the key to record id 4. With an attached view the dispatcher sends id
        // 4 with signal code 1; the router with no view sends nothing.
        CallbackRouter(HostState(HostState.AttachedView(HostState.Dispatcher(channel)), registry), 0).unregisterListener(key)
        CallbackRouter(HostState(null, registry), 0).unregisterListener(key)
        assertEquals(listOf(4, 1), sent)
    }

    @Test
    fun createComposesTheBundlesValues() {
        val provider = object : ValueProvider {}
        val holder = CallbackHolder(null)
        val bundle = DependencyBundle(provider, provider, provider, provider, object : ValueSource {}, object : ValueSource {}, holder)
        // create builds a ComposedService from the bundle's fourth provider, second value source
        // and callback holder.
        val service = CallbackRouter(bundle, 0).create() as ComposedService
        assertEquals(listOf(provider, bundle.secondSource, holder), listOf(service.fourthProvider, service.secondSource, service.holder))
    }

    @Test
    fun constructorsPickTheKindAndTarget() {
        // The one-argument Int constructor picks the target by the number: 17 gives an empty
        // ArrayDeque, and 3 gives an AtomicInteger at 0.
        assertTrue((CallbackRouter(17).target as ArrayDeque<*>).isEmpty())
        assertEquals(0, (CallbackRouter(3).target as AtomicInteger).get())
        val session = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl") as CameraCaptureSession
        val handler = Handler(Looper.getMainLooper())
        // At the runner's SDK level, a session plus a handler gives kind 7 and a
        // ModernSessionWrapper with no handler.
        val modern = CallbackRouter(session, handler)
        assertTrue(modern.kind == 7 && (modern.target as ModernSessionWrapper).handler == null)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        // At O_MR1 the session is wrapped in a LegacySessionWrapper, whose handler wrapper holds
        // the given handler.
        val legacy = CallbackRouter(session, handler).target as LegacySessionWrapper
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        assertTrue(legacy !is ModernSessionWrapper && legacy.handler!!.handler === handler)
        // Kinds chosen by the other constructors: 28 for a config source, 19 for an EditText and 5
        // for a BottomSheetBehavior.
        assertEquals(listOf(28, 19, 5), listOf(quirks(null).kind, CallbackRouter(EditText(context)).kind, CallbackRouter(BottomSheetBehavior<View>()).kind))
    }
}
