package unnamed

import java.nio.ByteBuffer

/** A camera frame. */
interface CameraImage {
    /**
     * ImageEncoding reads the planes in Y, U, V order.
     */
    fun planes(): Array<Plane>

    fun width(): Int

    fun height(): Int

    fun close()

    /** One plane of the frame. */
    interface Plane {
        fun buffer(): ByteBuffer

        fun rowStride(): Int

        fun pixelStride(): Int
    }
}
