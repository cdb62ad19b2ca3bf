package unnamed

import android.content.res.AssetManager

/** Makes the fetcher for one asset path. */
interface AssetFetcherFactory {
    /**
     * Called once per asset path, with the manager that opens it.
     */
    fun openAsset(manager: AssetManager, path: String): Fetcher
}

/** Fetches one resource's data. */
interface Fetcher
