/*
 * One HTTP exchange on an opened Connection: an optional body, four replaceable phase hooks, and
 * execute, which yields the Response.
 */
package br.com.calnolio.sdk.android.infrastructure.http.request

import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.request.impl.RequestBody
import br.com.calnolio.sdk.android.infrastructure.http.request.impl.RequestBuilder
import br.com.calnolio.sdk.android.infrastructure.http.response.Response

/**
 * A request sent over an opened connection.
 */
interface Request {
    val connection: Connection
    var body: RequestBody?
    val status: Status
    var onSendStart: () -> Unit
    var onSendComplete: () -> Unit
    var onReceiveStart: () -> Unit
    var onReceiveComplete: () -> Unit
    fun execute(): Response

    companion object {
        /**
         * Internal, so only this module can start a RequestBuilder for a connection.
         */
        internal fun builder(connection: Connection) = RequestBuilder(connection)
    }
}
