/*
 * Adapts a SurfaceConsumer to two receiver interfaces: a callback is written straight into the
 * consumer's callback field, and each surface is passed on to updateSurface.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceOutputAdapter implements SurfaceReceiver, CallbackReceiver {
    public final SurfaceConsumer delegate;

    public SurfaceOutputAdapter(SurfaceConsumer surfaceOutput) {
        this.delegate = surfaceOutput;
    }

    @Override
    public void setCallback(SurfaceCallback callback) {
        this.delegate.callback = callback;
    }

    @Override
    public void setSurface(Surface surface) {
        this.delegate.updateSurface(surface);
    }
}
