/*
 * Creates daemon threads at normal priority in the creating thread's group, so they never keep the
 * process alive. The names combine a pool number shared across all factories with a per-factory
 * thread counter. For example, the third thread from the second factory is named
 * async-http-client-2-thread-3.
 */
package br.com.calnolio.sdk.android.infrastructure.http.client

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class SimpleThreadFactory : ThreadFactory {
    private val namePrefix: String
    private val group: ThreadGroup
    private val threadNumber = AtomicInteger(1)

    init {
        group = Thread.currentThread().threadGroup
        namePrefix = "async-http-client-" + poolNumber.getAndIncrement() + "-thread-"
    }

    private val threadName: String
        get() = namePrefix + threadNumber.getAndIncrement()

    override fun newThread(runnable: Runnable): Thread {
        // A stack size of 0 tells the Thread constructor to ignore it and use the default.
        val thread = Thread(group, runnable, threadName, 0)
        thread.isDaemon = true
        if (thread.priority != Thread.NORM_PRIORITY) thread.priority = Thread.NORM_PRIORITY
        return thread
    }

    companion object {
        private val poolNumber = AtomicInteger(1)
    }
}
