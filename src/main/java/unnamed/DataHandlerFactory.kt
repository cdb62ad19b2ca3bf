package unnamed

/** Builds the handler for one kind of data. */
interface DataHandlerFactory {
    /**
     * The class of models this factory handles; buildFetcher takes a model of it.
     */
    fun getDataClass(): Class<*>

    fun buildFetcher(model: Any): DataHandler
}

/** Handles one piece of data. */
interface DataHandler

/** A pool of buffers that handlers share. */
interface BufferPool

/** Handles a stream with buffers from the pool. */
class InputStreamHandler(@JvmField val stream: java.io.InputStream, @JvmField val pool: BufferPool) : DataHandler
