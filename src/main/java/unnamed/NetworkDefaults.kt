package unnamed

import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf

/** Network defaults. */
object NetworkDefaults {
    @JvmField
    val emptyHeaders: Headers = headersOf()
}
