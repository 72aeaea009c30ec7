/*
 * Wraps a CountDownLatch so the same object can be counted down and awaited again after reset
 * restores the original count.
 */
package stone.utils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ResettableCountDownLatch(private val initialCount: Int) {

    @Volatile
    private var latch: CountDownLatch = CountDownLatch(initialCount)

    fun reset() {
        // Threads already blocked in await stay on the old latch; the volatile field publishes the
        // new one to later calls.
        latch = CountDownLatch(initialCount)
    }

    fun countDown() {
        latch.countDown()
    }

    @Throws(InterruptedException::class)
    fun await() {
        latch.await()
    }

    @Throws(InterruptedException::class)
    fun await(timeout: Long, unit: TimeUnit): Boolean {
        return latch.await(timeout, unit)
    }

}
