package unnamed

import android.content.res.AssetManager

/** Fetches the asset at one path. */
class AssetPathFetcher(
    @JvmField val manager: AssetManager,
    @JvmField val path: String,
    @JvmField val kind: Int
) : Fetcher
