/*
 * Contract for a client of one HTTP endpoint: connect, send and disconnect return Unit, and
 * addHeader and addQuery each take one key and value.
 */
package br.com.calnolio.sdk.android.transport.domain.request.contract

import br.com.calnolio.sdk.android.commons.analytics.transport.ConnectionEvent
import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.infrastructure.http.response.Response

/**
 * Connects to and sends requests to one endpoint; every outcome arrives through the callbacks.
 */
interface HttpContract {
    /**
     * Every parameter has a default, so callers pass only the maps and callbacks they need; the
     * connection callbacks receive a list of ConnectionEvent.
     */
    fun connect(
        queries: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        onStart: () -> Unit = {},
        onComplete: (List<ConnectionEvent>) -> Unit = {},
        onError: (Throwable, List<ConnectionEvent>) -> Unit = { _, _ -> },
        onAbort: (List<ConnectionEvent>) -> Unit = {}
    )

    /**
     * requestBody defaults to an empty string; on completion, the Response is paired with a single
     * SendEvent rather than a list.
     */
    fun send(
        requestBody: String = "",
        queries: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        onStart: () -> Unit = {},
        onComplete: (Response, SendEvent) -> Unit = { _, _ -> },
        onError: (Throwable, SendEvent) -> Unit = { _, _ -> },
        onAbort: (SendEvent) -> Unit = {}
    )

    fun disconnect()
    fun addHeader(key: String, value: String)
    fun addQuery(key: String, value: String)
}
