/*
 * Converts a YUV camera image to JPEG bytes. It crops the image, converts each pixel to RGB and
 * compresses the result through a Bitmap. It then round-trips a temp file so ExifInterface can
 * write the orientation tag.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

/** Encodes camera frames. */
object ImageEncoding {
    /** Encodes the YUV_420_888 image inside the crop rect to JPEG, with the rotation in its Exif. */
    @JvmStatic
    fun yuvToJpeg(image: CameraImage, cropRect: Rect, quality: Int, rotationDegrees: Int): ByteArray {
        try {
            // A crop that reaches outside the image fails here, and the catch below wraps the
            // failure as EncodingException.
            require(Rect(0, 0, image.width(), image.height()).contains(cropRect)) { "Crop outside the image" }
            // The first three planes are taken as Y, U and V; an array with fewer than three fails
            // with an index error, which is also wrapped.
            val (y, u, v) = image.planes()
            val pixels = IntArray(cropRect.width() * cropRect.height())
            var i = 0
            for (row in cropRect.top until cropRect.bottom) {
                for (col in cropRect.left until cropRect.right) {
                    val luma = y.sample(row, col).toDouble()
                    // Chroma is subsampled by two both ways, so pixel (5, 7) reads chroma at (2,
                    // 3). Subtracting 128 centres the unsigned sample on zero.
                    val cb = u.sample(row / 2, col / 2) - 128
                    val cr = v.sample(row / 2, col / 2) - 128
                    // For example, luma 100, cb 0 and cr 20 give red 128, green 85 and blue 100.
                    pixels[i++] = Color.rgb(
                        clamp(luma + 1.402 * cr),
                        clamp(luma - 0.344 * cb - 0.714 * cr),
                        clamp(luma + 1.772 * cb)
                    )
                }
            }
            val jpeg = ByteArrayOutputStream()
            val bitmap = Bitmap.createBitmap(pixels, cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888)
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg)) { "JPEG compression failed" }
            // saveAttributes writes to the file the interface was opened on, so the JPEG is
            // written out, tagged and read back, and finally deletes the file even on failure.
            val file = File.createTempFile("yuv", ".jpg")
            try {
                file.writeBytes(jpeg.toByteArray())
                val exif = ExifInterface(file.path)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation(rotationDegrees).toString())
                exif.saveAttributes()
                return file.readBytes()
            } finally {
                file.delete()
            }
        } catch (e: Exception) {
            throw EncodingException("Failed to encode the YUV image", e)
        }
    }

    /**
     * Reads one byte at the row and pixel strides; masking with 0xff turns the signed byte -1 into
     * 255.
     */
    private fun CameraImage.Plane.sample(row: Int, col: Int) =
        buffer().get(row * rowStride() + col * pixelStride()).toInt() and 0xff

    /**
     * Truncates toward zero, then limits to 0..255, so 270.4 becomes 255 and -3.2 becomes 0.
     */
    private fun clamp(value: Double) = value.toInt().coerceIn(0, 255)

    /**
     * Only 90, 180 and 270 map to a rotation; any other value, such as -90 or 360, is written as
     * normal.
     */
    private fun orientation(rotationDegrees: Int) = when (rotationDegrees) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }
}
