/*
 * Creates daemon threads at normal priority with readable names; each factory takes the next pool
 * number from a shared counter and numbers its own threads, giving names such as
 * sdk-http-1-thread-1.
 */
package br.com.calnolio.sdk.android.transport.domain.request

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class SimpleThreadFactory : ThreadFactory {

    companion object {
        private val poolNumber = AtomicInteger(1)
    }

    private val group: ThreadGroup
    private val threadNumber = AtomicInteger(1)
    private val namePrefix: String = "sdk-http-${poolNumber.getAndIncrement()}-thread-"

    private val threadName: String
        get() = namePrefix + threadNumber.getAndIncrement()

    init {
        // Threads join the group of whichever thread constructed the factory.
        group = Thread.currentThread().threadGroup
    }

    override fun newThread(runnable: Runnable): Thread {
        return Thread(group, runnable, threadName, 0L).apply {
            isDaemon = true
            if (priority != Thread.NORM_PRIORITY) {
                priority = Thread.NORM_PRIORITY
            }
        }
    }
}
