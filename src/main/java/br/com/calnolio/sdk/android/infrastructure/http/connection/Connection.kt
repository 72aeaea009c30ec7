/*
 * Describes an HTTP connection that is configured first and then connected, reporting its
 * lifecycle through status and two callbacks. RealConnection implements it over a URLConnection.
 * Setting method may throw ProtocolException, and connect reports failure as ConnectException.
 */
package br.com.calnolio.sdk.android.infrastructure.http.connection

import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException

import java.net.ProtocolException
import java.net.URLConnection

interface Connection {
    val status: Status
    val urlConnection: URLConnection

    var onConnectStart: () -> Unit

    var onConnectComplete: () -> Unit

    var connectTimeout: Int

    var readTimeout: Int

    fun setHostnameVerifier(hostnameOverride: String = "platform.example")

    @set:Throws(ProtocolException::class)
    var method: Method

    var useCaches: Boolean

    fun headers(): Map<String, String>

    fun header(name: String): String?

    fun header(
        name: String,
        value: String
    )

    @Throws(ConnectException::class)
    fun connect()

    fun disconnect()
}
