package unnamed

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size

/** A captured image with its metadata: a camera frame going in, JPEG bytes coming out. */
class JpegPacket(
    private val data: Any?,
    private val exif: ExifData?,
    private val format: Int,
    private val size: Size,
    private val cropRect: Rect,
    private val rotationDegrees: Int,
    private val sensorToBufferTransform: Matrix,
    private val cameraCaptureResult: Any?,
) {
    /**
     * Untyped: it holds the camera frame going in and the JPEG bytes coming out, so callers cast
     * by stage.
     */
    fun data() = data

    fun exif() = exif

    fun format() = format

    fun size() = size

    fun cropRect() = cropRect

    fun rotationDegrees() = rotationDegrees

    fun sensorToBufferTransform() = sensorToBufferTransform

    fun cameraCaptureResult() = cameraCaptureResult
}

/** A packet to turn into JPEG, at a quality. */
class JpegRequest(@JvmField val packet: JpegPacket, @JvmField val quality: Int)
