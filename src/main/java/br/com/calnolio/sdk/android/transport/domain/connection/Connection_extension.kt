/*
 * Turns a built Connection into a Request, attaching the send and receive callbacks and the body.
 */
package br.com.calnolio.sdk.android.transport.domain.connection

import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.request.Request

fun Connection.request(
    requestBody: String,
    onSendStart: () -> Unit = {},
    onSendComplete: () -> Unit = {},
    onReceiveStart: () -> Unit = {},
    onReceiveComplete: () -> Unit = {},
): Request = Request.builder(this)
    .onSendStart(onSendStart)
    .onSendComplete(onSendComplete)
    .onReceiveStart(onReceiveStart)
    .onReceiveComplete(onReceiveComplete).apply {
        // A blank or whitespace-only body is not set, so the request goes out with no body.
        if (requestBody.isNotBlank()) {
            body(requestBody)
        }
    }.run {
        build()
    }
