package unnamed

import android.content.res.AssetManager

/** Loads assets through the fetchers of its factory. */
class AssetLoader(
    @JvmField val kind: Int,
    @JvmField val manager: AssetManager,
    @JvmField val factory: AssetFetcherFactory
) : ResourceLoader
