/*
 * Callback-based contract for managing a Connection and sending a Request whose Response goes to
 * onComplete. Each callback has a no-op default, so callers pass only the ones they need.
 */
package br.com.calnolio.sdk.android.infrastructure.http.client

import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.request.Request
import br.com.calnolio.sdk.android.infrastructure.http.response.Response

interface HttpClientExecutor {

    fun connect(
        connection: Connection,
        onStart: () -> Unit = {},
        onComplete: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
    )

    fun disconnect(connection: Connection)

    fun send(
        request: Request,
        onStart: () -> Unit = {},
        onComplete: (Response) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onFinally: () -> Unit = {}
    )
}
