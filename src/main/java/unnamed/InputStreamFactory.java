/*
 * Supplies data handlers for InputStream models: it reports InputStream as its data class and
 * wraps each model stream, together with the shared buffer pool, in a new handler.
 */
package unnamed;

import java.io.InputStream;

public final class InputStreamFactory implements DataHandlerFactory {
    public final BufferPool pool;

    public InputStreamFactory(BufferPool pool) {
        this.pool = pool;
    }

    @Override
    public final Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataHandler buildFetcher(Object model) {
        return new InputStreamHandler((InputStream) model, pool);
    }
}
