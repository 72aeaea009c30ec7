/*
 * Runs connection and request work on an Executor, one task per call, and reports progress through
 * the caller's callbacks from inside that task. With the default single-thread executor, tasks run
 * one at a time in submission order, so a queued disconnect waits for earlier connects and sends.
 */
package br.com.calnolio.sdk.android.infrastructure.http.client.impl

import br.com.calnolio.sdk.android.infrastructure.http.client.HttpClientExecutor
import br.com.calnolio.sdk.android.infrastructure.http.client.SimpleThreadFactory
import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.request.Request
import br.com.calnolio.sdk.android.infrastructure.http.response.Response

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AsyncHttpClientExecutor(
        private val executor: Executor = Executors.newSingleThreadExecutor(SimpleThreadFactory())
) : HttpClientExecutor {

    override fun connect(
            connection: Connection,
            onStart: () -> Unit,
            onComplete: () -> Unit,
            onError: (Throwable) -> Unit
    ) {
        executor.execute {
            try {
                onStart()
                connection.connect()
                onComplete()
            } catch (t: Throwable) {
                // Catches failures from onStart, connect or onComplete, so an onComplete that
                // throws is followed by onError.
                onError(t)
            }
        }
    }

    override fun disconnect(connection: Connection) {
        executor.execute {
            connection.disconnect()
        }
    }

    override fun send(
            request: Request,
            onStart: () -> Unit,
            onComplete: (Response) -> Unit,
            onError: (Throwable) -> Unit,
            onFinally: () -> Unit
    ) {
        executor.execute {
            try {
                onStart()
                onComplete(request.execute())
            } catch (t: Throwable) {
                onError(t)
            } finally {
                // Runs after either onComplete or onError, including when onError itself throws.
                onFinally()
            }
        }
    }

}
