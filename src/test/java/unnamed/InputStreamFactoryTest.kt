/*
 * Checks that the factory reports InputStream as its data class. Each fetcher it builds is an
 * InputStreamHandler over the given stream, and every handler shares the factory's single pool.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class InputStreamFactoryTest {
    @Test
    fun buildsHandlersOverTheStreamAndOneSharedPool() {
        val factory = InputStreamFactory(object : BufferPool {})
        val stream = ByteArrayInputStream(ByteArray(1))
        val first = factory.buildFetcher(stream) as InputStreamHandler
        val second = factory.buildFetcher(ByteArrayInputStream(ByteArray(1))) as InputStreamHandler
        assertEquals(InputStream::class.java, factory.getDataClass())
        assertSame(stream, first.stream)
        assertSame(factory.pool, first.pool)
        assertSame(first.pool, second.pool)
    }
}
