package unnamed

/** Makes the loader that reads assets. */
interface AssetLoaderFactory {
    /**
     * The loader is made for the registry passed in.
     */
    fun createAssetLoader(registry: LoaderRegistry): ResourceLoader
}

/** The registry that loaders are made for. */
interface LoaderRegistry

/** Loads a resource. */
interface ResourceLoader
