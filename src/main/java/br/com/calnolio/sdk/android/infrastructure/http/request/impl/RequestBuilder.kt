/*
 * Collects an optional body and four lifecycle callbacks, then copies them onto a new RealRequest
 * for one connection. Each setter returns the same builder for chaining, and a later call replaces
 * the earlier value. Callbacks default to no-op lambdas, so build works with none set, and body
 * stays null unless one of the body setters is called.
 */
package br.com.calnolio.sdk.android.infrastructure.http.request.impl

import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.connection.Method
import br.com.calnolio.sdk.android.infrastructure.http.request.Request
import java.util.concurrent.TimeUnit

internal open class RequestBuilder constructor(
    private val connection: Connection
) {
    private var body: RequestBody? = null
    private var onSendStart = {}
    private var onSendComplete = {}
    private var onReceiveStart = {}
    private var onReceiveComplete = {}

    /**
     * Adding a body to a GET connection throws IllegalArgumentException before anything is stored,
     * so a GET request is always built without a body.
     */
    fun body(content: String): RequestBuilder = apply {
        ensureBodyIsAllowed()
        this.body = RequestBody.Builder()
            .content(content)
            .build()
    }

    fun body(content: ByteArray): RequestBuilder = apply {
        ensureBodyIsAllowed()
        this.body = RequestBody.Builder()
            .content(content)
            .build()
    }

    fun onSendStart(block: () -> Unit): RequestBuilder = apply {
        this.onSendStart = block
    }

    fun onSendComplete(block: () -> Unit): RequestBuilder = apply {
        this.onSendComplete = block
    }

    fun onReceiveStart(block: () -> Unit): RequestBuilder = apply {
        this.onReceiveStart = block
    }

    fun onReceiveComplete(block: () -> Unit): RequestBuilder = apply {
        this.onReceiveComplete = block
    }

    /**
     * Each call makes a fresh RealRequest over this builder's connection with the same RequestBody
     * instance, so building twice gives two requests sharing one connection and body.
     */
    open fun build(): Request {
        return RealRequest(connection).apply {
            this.body = this@RequestBuilder.body
            this.onSendStart = this@RequestBuilder.onSendStart
            this.onSendComplete = this@RequestBuilder.onSendComplete
            this.onReceiveStart = this@RequestBuilder.onReceiveStart
            this.onReceiveComplete = this@RequestBuilder.onReceiveComplete
        }
    }

    private fun convertToMilliseconds(timeout: Int, unit: TimeUnit): Int {
        return TimeUnit.MILLISECONDS.convert(timeout.toLong(), unit).toInt()
    }

    private fun ensureBodyIsAllowed() {
        if (this.connection.method == Method.GET) {
            throw IllegalArgumentException("GET request do not allow include a body")
        }
    }
}
