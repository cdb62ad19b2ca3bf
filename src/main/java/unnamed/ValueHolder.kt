/*
 * Holds one value. The second constructor takes it as the IncorrectJpegMetadataQuirk from a config
 * source, which may be null. The companion names a network's transports.
 */
package unnamed

import android.net.NetworkCapabilities
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk

/** Holds one value for a router. */
class ValueHolder(@JvmField val value: Any?) {
    constructor(source: ConfigSource) : this(source.get(IncorrectJpegMetadataQuirk::class.java))

    companion object {
        private val transportNames = linkedMapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
        )

        /** The network's transports by name, or "none". */
        @JvmStatic
        fun capabilityNames(capabilities: NetworkCapabilities?): List<String> {
            // The map keeps insertion order, so Wi-Fi with VPN gives [wifi, vpn]; null
            // capabilities, or none of the listed transports, gives [none].
            val names = transportNames.filterKeys { capabilities?.hasTransport(it) == true }.values.toList()
            return names.ifEmpty { listOf("none") }
        }
    }
}
