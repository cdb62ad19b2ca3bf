/*
 * Checks that the adapter forwards to its SurfaceConsumer. A second setCallback replaces the
 * first, so the consumer holds the later callback, and setSurface passes the same Surface object
 * through.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.Surface
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SurfaceOutputAdapterTest {
    @Test
    fun handsCallbackAndSurfaceToTheConsumer() {
        val consumer = SurfaceConsumer()
        val adapter = SurfaceOutputAdapter(consumer)
        val later = object : SurfaceCallback {}
        adapter.setCallback(object : SurfaceCallback {})
        adapter.setCallback(later)
        val surface = Surface(SurfaceTexture(1))
        adapter.setSurface(surface)
        assertSame(later, consumer.callback)
        assertSame(surface, consumer.surface)
    }
}
