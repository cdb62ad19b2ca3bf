/*
 * Routes many unrelated callback interfaces through one object that holds an integer kind and a
 * single target. Each constructor fixes the pair. Each method casts target to the type it needs,
 * and a method that serves several roles branches on kind first. A kind paired with a target of
 * the wrong type fails with a cast exception when that method runs. The camera path goes through
 * apply, which turns a captured packet into a JPEG packet through processJpeg or processYuv and
 * then closes the source image.
 */
package unnamed

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCaptureSession
import android.media.MediaCodec
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Size
import android.widget.EditText

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk

import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger

class CallbackRouter : MenuCallback, AssetLoaderFactory, AssetFetcherFactory, PermissionErrorCallback,
    ChannelCallHandler, BinaryChannel, ValueStream, FutureResultCallback, ByteReader,
    PermissionResultCallback, PacketOperation, InstanceFactory, EntryRemovalListener,
    ExceptionListener, ActivityResultListener {

    /**
     * Selects the branch in methods that switch on it. The dedicated constructors set 7, 28, 19
     * and 5, and any other value comes from the two general constructors.
     */
    @JvmField
    val kind: Int

    /**
     * The one object every method casts and delegates to. Its runtime type must match what the
     * invoked method expects for the current kind.
     */
    @JvmField
    val target: Any?

    constructor(kind: Int) {
        this.kind = kind
        // Kind 17 starts with an empty ArrayDeque, and every other kind starts with an
        // AtomicInteger at 0.
        target = when (kind) {
            17 -> ArrayDeque<Any>()
            else -> AtomicInteger(0)
        }
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(session: CameraCaptureSession, handler: Handler) {
        kind = 7
        // On API 28 and later the session is wrapped without the handler. Earlier versions wrap it
        // together with the given handler.
        target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ModernSessionWrapper(session, null)
        } else {
            LegacySessionWrapper(session, HandlerWrapper(handler))
        }
    }

    constructor(source: ConfigSource) {
        kind = 28
        target = ValueHolder(source)
    }

    constructor(text: EditText) {
        kind = 19
        target = TextChangeFlow(text)
    }

    constructor(behavior: BottomSheetBehavior<*>) {
        kind = 5
        target = behavior
        BoundRunnable(this, 2)
    }

    /**
     * One-way sends reuse the reply path with a null reply callback, so both go through the same
     * dispatcher call.
     */
    override fun sendMessage(channel: String, message: ByteBuffer?) {
        (target as MessageDispatcher).sendMessageWithReply(channel, message, null)
    }

    /**
     * Kind 25 ignores the input and returns the target as the output. Every other kind treats the
     * input as a JpegRequest.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            25 -> {
                return target as PendingOutput
            }
            else -> {
                val request = input as JpegRequest
                val packet = request.packet
                val output: JpegPacket
                try {
                    // The finally block closes the camera image whether conversion succeeds or
                    // throws, including on an unexpected format. The returned packet holds byte
                    // arrays, not the image.
                    val format = packet.format()
                    // YUV is encoded to JPEG; JPEG and JPEG_R already hold JPEG bytes; any other
                    // format is rejected.
                    output = if (format != ImageFormat.YUV_420_888) {
                        if (format != ImageFormat.JPEG && format != ImageFormat.JPEG_R) {
                            throw IllegalArgumentException("Unexpected format: $format")
                        }
                        // The original format is passed on, so JPEG_R input stays labeled JPEG_R
                        // in the output.
                        processJpeg(request, format)
                    } else {
                        processYuv(request)
                    }
                } finally {
                    (packet.data() as CameraImage).close()
                }
                return output
            }
        }
    }

    override fun sendMessageWithReply(channel: String, message: ByteBuffer?, reply: BinaryReplyCallback?) {
        (target as MessageDispatcher).sendMessageWithReply(channel, message, reply)
    }

    /**
     * For kind 0, closing a submenu closes the whole tree from its parent's root menu, and then
     * the presenter's callback, if present, is told. Other kinds hand the menu to the activity
     * delegate.
     */
    override fun onPanelClosed(menu: MenuModel, allMenusAreClosing: Boolean) {
        when (kind) {
            0 -> {
                if (menu is SubMenuModel) {
                    menu.parentMenu.rootMenu().close(false)
                }
                val callback = (target as OverflowMenuPresenter).callback
                if (callback != null) {
                    callback.onPanelClosed(menu, allMenusAreClosing)
                }
                return
            }
            else -> {
                (target as ActivityDelegate).closeActionMenu(menu)
                return
            }
        }
    }

    /**
     * Each bundle field is cast to its expected type, so a bundle built with the wrong types fails
     * here rather than inside the service.
     */
    override fun create(): Any? {
        val bundle = target as DependencyBundle
        return ComposedService(
            bundle.firstProvider as ValueProvider,
            bundle.secondProvider as ValueProvider,
            bundle.thirdProvider as ValueProvider,
            bundle.fourthProvider as ValueProvider,
            bundle.firstSource as ValueSource,
            bundle.secondSource as ValueSource,
            bundle.holder as CallbackHolder,
        )
    }

    override fun setHandlerOnQueue(channel: String, handler: IncomingMessageHandler?, queue: TaskQueueHandle?) {
        (target as MessageDispatcher).setHandlerOnQueue(channel, handler, queue)
    }

    /**
     * Takes the oldest pending launch, so results are matched to launches in first-in, first-out
     * order. The result is dropped with a warning if nothing is pending or the fragment cannot be
     * found.
     */
    override fun handleIntentSenderResult(result: Any?) {
        val activityResult = result as ActivityResultData
        val registry = target as FragmentRegistry
        val request = registry.pendingLaunches.pollFirst() as LaunchedFragment?
        if (request == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val who = request.who
        val requestCode = request.requestCode
        val fragment = registry.fragmentStore.findFragmentByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $who")
            return
        }
        fragment.onActivityResult(requestCode, activityResult.resultCode, activityResult.data)
    }

    override fun makeTaskQueue(options: QueueOptions): TaskQueueHandle {
        return (target as MessageDispatcher).makeTaskQueue(options)
    }

    override fun setHandler(channel: String, handler: IncomingMessageHandler?) {
        (target as MessageDispatcher).setHandlerOnQueue(channel, handler, null)
    }

    /**
     * Reads big-endian, with the first byte as the high half. For bytes 0x01 then 0x02 the result
     * is 0x0102 = 258. The high byte must be read first, as it is on the line below.
     */
    override fun getUInt16(): Int {
        val high = getUInt8().toInt() shl 8
        return getUInt8().toInt() or high
    }

    /**
     * InputStream.read yields 0 to 255, or -1 at the end. The end case becomes
     * EndOfStreamException instead of a value.
     */
    override fun getUInt8(): Short {
        val read = (target as InputStream).read()
        if (read == -1) {
            throw EndOfStreamException()
        }
        return read.toShort()
    }

    override fun reportPermissionInProgress() {
        (target as MethodResult).error(
            "permissionRequestInProgress",
            "Another permission request is already in progress",
            null
        )
    }

    /**
     * Forwards the exception to the holder's bridge, so the failure reaches whoever awaits that
     * bridge.
     */
    override fun onError(error: Exception) {
        val holder = target as CallbackHolder
        val bridge = holder.bridge as ResultBridge
        bridge.fail(error)
    }

    /**
     * Renders a drawable into a bitmap of the destination size computed from the requested size
     * and scale. An existing bitmap is reused only when its config matches after hardware is
     * mapped to ARGB_8888.
     */
    fun drawableToBitmap(
        drawable: Drawable,
        config: Bitmap.Config,
        size: TargetSize,
        scale: Int,
        tintedDrawable: Boolean
    ): Bitmap {
        if (scale == 0) throw NullPointerException()

        // Always return the underlying `Bitmap` if this is a `BitmapDrawable` and the `Bitmap`
        // has an equivalent `Config` and size to the requested `Config` and size.
        if (drawable is BitmapDrawable) {
            val sourceBitmap = drawable.bitmap
            val isSameConfig = sourceBitmap.config ==
                    (if (BitmapConfigs.isHardware(config)) Bitmap.Config.ARGB_8888 else config)
            if (isSameConfig && (tintedDrawable || size is UnboundedSize ||
                        size == DstSizes.compute(sourceBitmap.width, sourceBitmap.height, size, scale))
            ) {
                return sourceBitmap
            }
        }

        // mutate keeps the temporary setBounds below from changing state shared with other
        // drawables from the same source.
        val mutableDrawable = drawable.mutate()

        // Determine the size of the `Bitmap`.
        var intrinsicWidth = (mutableDrawable as? BitmapDrawable)?.bitmap?.width ?: mutableDrawable.intrinsicWidth
        // A non-positive intrinsic size, such as the -1 reported by drawables without one, falls
        // back to 512 on that axis.
        if (intrinsicWidth <= 0) {
            intrinsicWidth = 512
        }
        val intrinsicHeight = (mutableDrawable as? BitmapDrawable)?.bitmap?.height ?: mutableDrawable.intrinsicHeight
        val dstSize = DstSizes.compute(
            intrinsicWidth,
            if (intrinsicHeight > 0) intrinsicHeight else 512,
            size,
            scale
        )

        // Create the `Bitmap`.
        val dstWidth = dstSize.width
        val dstHeight = dstSize.height
        // Hardware configs are allocated as ARGB_8888 because a software Canvas cannot draw into a
        // hardware bitmap.
        val bitmap = (target as BitmapSource).obtain(
            dstWidth,
            dstHeight,
            if (BitmapConfigs.isHardware(config)) Bitmap.Config.ARGB_8888 else config
        )

        // Draw the `Drawable` into the `Bitmap`.
        val bounds = mutableDrawable.bounds
        // The current bounds are saved so they can be restored after drawing at the destination
        // size. Otherwise the caller's drawable would keep the new bounds.
        val left = bounds.left
        val top = bounds.top
        val right = bounds.right
        val bottom = bounds.bottom
        mutableDrawable.setBounds(0, 0, dstWidth, dstHeight)
        mutableDrawable.draw(Canvas(bitmap))
        mutableDrawable.setBounds(left, top, right, bottom)

        return bitmap
    }

    override fun createAssetLoader(registry: LoaderRegistry): ResourceLoader {
        return AssetLoader(0, target as AssetManager, this)
    }

    /**
     * With the quirk present, bytes before the real JPEG start are cut off. Without it, the whole
     * plane buffer is copied. Either way the copy is sized by capacity, and the buffer is rewound
     * so earlier reads do not shift it.
     */
    fun processJpeg(request: JpegRequest, format: Int): JpegPacket {
        val packet = request.packet
        val holder = target as ValueHolder
        val image = packet.data() as CameraImage
        val quirk = holder.value as IncorrectJpegMetadataQuirk?
        var start = 0
        var bytes: ByteArray
        if (quirk != null) {
            val buffer = image.planes()[0].buffer()
            val capacity = buffer.capacity()
            bytes = ByteArray(capacity)
            (buffer as Buffer).rewind()
            buffer.get(bytes)
            // Scanning begins at index 2, just past the first two bytes.
            var searchIndex = 2
            var markerIndex = 2
            while (true) {
                // Each segment length is a two-byte big-endian value that counts itself, and 2
                // more skips the marker. For example, a marker at 2 with length bytes 0x00 0x10
                // moves to 2 + 16 + 2 = 20.
                if (markerIndex + 4 <= capacity && bytes[markerIndex] == (-1).toByte()) {
                    // Walk the JPEG segments until the start-of-scan marker.
                    if (bytes[markerIndex + 1] != (-38).toByte()) {
                        markerIndex += ((bytes[markerIndex + 2].toInt() and 0xff) shl 8 or
                                (bytes[markerIndex + 3].toInt() and 0xff)) + 2
                        continue
                    }
                } else {
                    // Look for the start-of-image marker instead.
                    while (true) {
                        val next = searchIndex + 1
                        if (next >= capacity) {
                            start = -1
                            break
                        }
                        if (bytes[searchIndex] == (-1).toByte() && bytes[next] == (-40).toByte()) {
                            start = searchIndex
                            break
                        }
                        searchIndex = next
                    }
                    if (start == -1) {
                        break
                    }
                }
                // On reaching start-of-scan, start is still 0, so this copies from 0. The end is
                // the buffer's limit, which drops any bytes past it.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit())
                break
            }
        } else {
            val buffer = image.planes()[0].buffer()
            bytes = ByteArray(buffer.capacity())
            (buffer as Buffer).rewind()
            buffer.get(bytes)
        }
        // The packet must carry Exif data. A null here throws.
        val exif = packet.exif()!!
        val size = packet.size()
        val cropRect = packet.cropRect()
        val rotation = packet.rotationDegrees()
        val transform = packet.sensorToBufferTransform()
        val metadata = packet.cameraCaptureResult()
        return JpegPacket(bytes, exif, format, size, cropRect, rotation, transform, metadata)
    }

    /**
     * The take-and-clear runs under the lock, so each pending value is applied at most once.
     * applyChange runs only when that value differs from the current one.
     */
    fun flushPending() {
        val owner = target as PendingValueOwner
        synchronized(owner.pendingValue) {
            val pending = owner.pendingValue.getAndSet(null) as Int?
            if (pending != null) {
                if (pending != owner.currentValue()) {
                    owner.applyChange()
                }
                return
            }
        }
    }

    override fun reportResult(granted: Boolean) {
        (target as MethodResult).success(granted)
    }

    /**
     * Kinds 8 and 9 report a CancelledFailure as a null success, and kind 6 always reports an
     * error. Kind 20 passes code 1 for codec exceptions and 0 otherwise. Any other kind fails the
     * completer.
     */
    override fun onFailure(error: Throwable) {
        when (kind) {
            6 -> {
                ReplyUtils.sendError(error, target as ReplyCallback)
                return
            }
            8 -> {
                val cancelled = error is CancelledFailure
                val callback = target as ReplyCallback
                if (cancelled) {
                    ReplyUtils.sendSuccess(null, callback)
                } else {
                    ReplyUtils.sendError(error, callback)
                }
                return
            }
            9 -> {
                val cancelled = error is CancelledFailure
                val callback = target as ReplyCallback
                if (cancelled) {
                    ReplyUtils.sendSuccess(null, callback)
                } else {
                    ReplyUtils.sendError(error, callback)
                }
                return
            }
            20 -> {
                val encoder = (target as EncoderCallbackHolder).encoder
                if (error is MediaCodec.CodecException) {
                    encoder.notifyError(1, error.message, error)
                } else {
                    encoder.notifyError(0, error.message, error)
                }
                return
            }
            else -> {
                (target as FutureCompleter).fail(error)
                return
            }
        }
    }

    /**
     * Only "check" is handled. It returns capability names for the active network, and every other
     * method is reported as not implemented.
     */
    override fun onMethodCall(call: MethodCallInfo, result: MethodResult) {
        if ("check" == call.method) {
            val manager = (target as ValueHolder).value as ConnectivityManager
            val list = ValueHolder.capabilityNames(manager.getNetworkCapabilities(manager.activeNetwork))
            (result as ChannelResult).success(list)
            return
        }
        (result as ChannelResult).notImplemented()
    }

    /**
     * Kind 9 widens the Int result to Long, kind 20 does nothing, and kind 23 forwards a String.
     * The default completes the completer, and if completing throws, it fails the completer with
     * that throwable.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            6 -> {
                ReplyUtils.sendSuccess(null, target as ReplyCallback)
                return
            }
            8 -> {
                ReplyUtils.sendSuccess(null, target as ReplyCallback)
                return
            }
            9 -> {
                ReplyUtils.sendSuccess((result as Int).toLong(), target as ReplyCallback)
                return
            }
            20 -> {
                return
            }
            23 -> {
                val value = result as String
                (((target as CallbackHolder).bridge as ResultBridge).result as ReplyResult).success(value)
                return
            }
            else -> {
                val completer = target as FutureCompleter
                try {
                    completer.complete(result)
                } catch (e: Throwable) {
                    completer.fail(e)
                }
                return
            }
        }
    }

    override suspend fun collect(sink: FlowSink) {
        (target as TextChangeFlow).collect(ForwardingSink(sink, 0))
    }

    /**
     * Does nothing when no view is attached. Otherwise the key must be registered, because a
     * missing entry fails the non-null cast.
     */
    override fun unregisterListener(key: EntryKey) {
        val host = target as HostState
        val view = host.attachedView
        if (view != null) {
            val record = host.registry.entries[key] as EntryRecord
            val dispatcher = view.dispatcher
            val id = record.id
            dispatcher.channel.send(id, Signal(1))
        }
    }

    override fun openAsset(manager: AssetManager, path: String): Fetcher {
        return AssetPathFetcher(manager, path, 0)
    }

    /**
     * A negative request skips nothing. When skip makes no progress, one byte is read to tell the
     * end of the stream from a stall. For example, asking for 10 on a stream with 4 bytes left
     * returns 4.
     */
    override fun skip(total: Long): Long {
        val stream = target as InputStream
        if (total < 0L) {
            return 0L
        }
        var remaining = total
        while (remaining > 0L) {
            var skipped = stream.skip(remaining)
            if (skipped <= 0L) {
                if (stream.read() == -1) {
                    break
                }
                skipped = 1L
            }
            remaining -= skipped
        }
        return total - remaining
    }

    /**
     * Kind 0 forwards only menus other than the presenter's own and otherwise returns false. Other
     * kinds notify the window callback and always return true.
     */
    override fun onPrepareMenu(menu: MenuModel): Boolean {
        when (kind) {
            0 -> {
                val presenter: MenuPresenterBase = target as OverflowMenuPresenter
                if (menu !== presenter.menu) {
                    val callback = presenter.callback
                    if (callback != null) {
                        return callback.onPrepareMenu(menu)
                    }
                }
                return false
            }
            else -> {
                val callback = (target as ActivityDelegate).window.callback
                if (callback != null) {
                    callback.onMenuOpened(108, menu)
                }
                return true
            }
        }
    }

    companion object {
        /**
         * Encodes the cropped, rotated YUV image and re-reads Exif from the new bytes. Encoding
         * failures become CaptureFailure code 1, and Exif failures become code 0. The output is
         * re-based to the crop. For example, crop (100,50)-(740,530) gives size 640x480, crop rect
         * (0,0,640,480), and a transform translated by (-100,-50).
         */
        @JvmStatic
        @Throws(CaptureFailure::class)
        fun processYuv(request: JpegRequest): JpegPacket {
            val packet = request.packet
            val image = packet.data() as CameraImage
            val cropRect = packet.cropRect()
            val bytes: ByteArray
            try {
                bytes = ImageEncoding.yuvToJpeg(image, cropRect, request.quality, packet.rotationDegrees())
            } catch (e: EncodingException) {
                throw CaptureFailure(1, "Failed to encode the image to JPEG.", e)
            }
            val exif: ExifData
            try {
                val stream = ByteArrayInputStream(bytes)
                exif = ExifData(ExifReader(stream))
            } catch (e: IOException) {
                throw CaptureFailure(0, "Failed to extract Exif from YUV-generated JPEG", e)
            }
            val size = Size(cropRect.width(), cropRect.height())
            val outputCrop = Rect(0, 0, cropRect.width(), cropRect.height())
            val rotation = packet.rotationDegrees()
            val transform = packet.sensorToBufferTransform()
            val adjustedTransform = Matrix(transform)
            adjustedTransform.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
            val metadata = packet.cameraCaptureResult()
            // The encoded output is always reported as JPEG.
            return JpegPacket(bytes, exif, ImageFormat.JPEG, size, outputCrop, rotation, adjustedTransform, metadata)
        }
    }
}
