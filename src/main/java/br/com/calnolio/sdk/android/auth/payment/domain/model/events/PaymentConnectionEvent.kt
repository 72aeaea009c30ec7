/*
 * Wraps a transport-level connection event for payment clients and passes its timing, network and
 * outcome fields through read-only getters. When the wrapped event carries an error, errorEvent
 * translates it once into an ErrorEvent holding the connection's end time, a code from
 * ConnectivityErrorCode and a tagged message. Only the constructor property takes part in the data
 * class equals, hashCode and toString, so two wrappers over equal connection events compare equal.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.events

import br.com.calnolio.sdk.android.commons.analytics.transport.ConnectionEvent
import br.com.calnolio.sdk.android.commons.analytics.transport.NetworkInterfaceEnum
import br.com.calnolio.sdk.android.commons.analytics.transport.Time
import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.commons.exceptions.http.NoNetworkException

import java.io.EOFException
import java.net.BindException
import java.net.HttpRetryException
import java.net.MalformedURLException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URISyntaxException
import java.net.UnknownHostException
import java.net.UnknownServiceException

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLKeyException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLProtocolException

data class PaymentConnectionEvent internal constructor(
        private val connectionEvent: ConnectionEvent
) {

    val time: Time
        get() = connectionEvent.time

    val hasAnAvailableNetworkInterface: Boolean
        get() = connectionEvent.hasAnAvailableNetworkInterface

    val isAborted: Boolean
        get() = connectionEvent.isAborted

    val host: String?
        get() = connectionEvent.host

    val networkInterfaceEnum: NetworkInterfaceEnum?
        get() = connectionEvent.networkInterfaceEnum

    val carrier: String?
        get() = connectionEvent.carrier

    val isSuccessful: Boolean
        get() = connectionEvent.isSuccessful

    val error: Throwable?
        get() = connectionEvent.error

    /**
     * Lazy, so the mapping runs at most once per instance, on first access, and is then cached; it
     * is null whenever the wrapped event has no error.
     */
    val errorEvent: ErrorEvent? by lazy {
        connectionEvent.error?.let { createErrorEventByError(it) }
    }

    /**
     * Returns the same wrapped instance, not a copy.
     */
    val rawEvent: ConnectionEvent
        get() = connectionEvent

    private fun createErrorEventByError(error: Throwable): ErrorEvent {
        return when (error) {
            is ConnectException -> {

                // Only the cause is inspected, so a ConnectException with a null cause matches no
                // branch below and falls to UNKNOWN_CONNECT_ERROR.
                val cause = error.cause

                // Branch order matters because the first matching type wins. The java.net
                // subclasses BindException, NoRouteToHostException and PortUnreachableException
                // are tested before their parent SocketException, and the specific SSL exceptions
                // before SSLException. An SSLHandshakeException cause, for instance, maps to 5051
                // rather than the generic 5050.
                val connectivityErrorCode = when {
                    cause is SocketTimeoutException -> ConnectivityErrorCode.CONNECT_TIMEOUT
                    cause is ConnectException -> ConnectivityErrorCode.CONNECT_ERROR
                    cause is BindException -> ConnectivityErrorCode.CONNECT_BIND_ERROR
                    cause is NoRouteToHostException -> ConnectivityErrorCode.CONNECT_NO_ROUTE_ERROR
                    cause is PortUnreachableException -> ConnectivityErrorCode.CONNECT_PORT_UNREACHABLE
                    cause is SocketException -> ConnectivityErrorCode.CONNECT_ERROR
                    cause is ProtocolException -> ConnectivityErrorCode.CONNECT_PROTOCOL_ERROR
                    cause is UnknownHostException -> ConnectivityErrorCode.CONNECT_UNKNOWN_HOST_ERROR
                    cause is UnknownServiceException -> ConnectivityErrorCode.CONNECT_UNKNOWN_SERVICE_ERROR
                    cause is MalformedURLException -> ConnectivityErrorCode.CONNECT_MAL_FORMED_URL
                    cause is URISyntaxException -> ConnectivityErrorCode.CONNECT_URI_SYNTAX_ERROR
                    cause is HttpRetryException -> ConnectivityErrorCode.CONNECT_HTTP_RETRY_ERROR
                    cause is SSLHandshakeException -> ConnectivityErrorCode.CONNECT_SSL_HANDSHAKE_ERROR
                    cause is SSLKeyException -> ConnectivityErrorCode.CONNECT_SSL_KEY_ERROR
                    cause is SSLPeerUnverifiedException -> ConnectivityErrorCode.CONNECT_SSL_PEER_UNVERIFIED_ERROR
                    cause is SSLProtocolException -> ConnectivityErrorCode.CONNECT_SSL_PROTOCOL_ERROR
                    cause is SSLException -> ConnectivityErrorCode.CONNECT_SSL_ERROR
                    cause is EOFException -> ConnectivityErrorCode.CONNECT_INTERRUPTED_ERROR
                    cause is NoNetworkException -> ConnectivityErrorCode.NO_NETWORK_AVAILABLE
                    else -> ConnectivityErrorCode.UNKNOWN_CONNECT_ERROR
                }

                // The message names the cause: a SocketTimeoutException with the message timeout
                // gives [PAYMENT_CONNECT] [SocketTimeoutException] timeout.
                ErrorEvent(
                    connectionEvent.time.end,
                    connectivityErrorCode.code,
                    formattedMessage(error.cause?.javaClass?.simpleName, error.cause?.message)
                )
            }
            else -> {
                // Any error other than ConnectException gets code 5029, and its message is built
                // from the error itself rather than from its cause.
                ErrorEvent(
                    connectionEvent.time.end,
                    ConnectivityErrorCode.UNKNOWN_ERROR.code,
                    formattedMessage(error.javaClass.simpleName, error.message)
                )
            }
        }
    }

    private fun formattedMessage(exceptionName: String?, exceptionMessage: String?): String {
        // A null name or message becomes empty text, so when both are null the result is
        // [PAYMENT_CONNECT] [] with a trailing space.
        return "[$IDENTIFICATION] [" + (exceptionName ?: "") + "] " + (exceptionMessage ?: "")
    }

    companion object {
        private const val IDENTIFICATION = "PAYMENT_CONNECT"
    }
}
