package unnamed

import android.media.ExifInterface
import java.io.InputStream

/** Reads the Exif of an image stream. */
class ExifReader(stream: InputStream) : ExifInterface(stream)

/** An image's Exif. */
class ExifData(@JvmField val reader: ExifReader)
