/*
 * Wraps a transport ConnectionEvent for the cancellation flow, exposes its fields through
 * delegating getters, and adds an ErrorEvent built from the recorded error. If the error is the
 * SDK ConnectException, its cause is mapped to a CONNECT_* ConnectivityErrorCode, and the cause's
 * class name and message form the description. Any other error gets UNKNOWN_ERROR and is described
 * by its own class and message. The ErrorEvent is computed once on first read and is timestamped
 * with the connection's end time.
 */
package br.com.calnolio.sdk.android.auth.cancel.domain.model.events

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

data class CancellationConnectionEvent(
    private val connectionEvent: ConnectionEvent,
) {
    val time: Time
        get() = connectionEvent.time

    val hasAnAvailableNetworkInterface
        get() = connectionEvent.hasAnAvailableNetworkInterface

    val isAborted: Boolean
        get() = connectionEvent.isAborted

    val host: String
        get() = connectionEvent.host

    val networkInterfaceEnum: NetworkInterfaceEnum?
        get() = connectionEvent.networkInterfaceEnum

    val carrier: String
        get() = connectionEvent.carrier

    val isSuccessful: Boolean
        get() = connectionEvent.isSuccessful

    val error: Throwable?
        get() = connectionEvent.error

    /**
     * This is null when no error was recorded. It is declared in the body rather than the
     * constructor, so it is left out of the data class's equals and hashCode, which compare only
     * the wrapped event.
     */
    val errorEvent: ErrorEvent? by lazy {
        error?.createErrorEventByError()
    }

    val rawEvent: ConnectionEvent
        get() = connectionEvent

    private fun Throwable.createErrorEventByError(): ErrorEvent {
        return if (this is ConnectException) {
            // The first matching branch wins, so subclasses come before their parents; for
            // example, BindException comes before SocketException and SSLHandshakeException comes
            // before SSLException. ConnectException here is the SDK type imported above, not
            // java.net's. A java.net.ConnectException cause therefore reaches CONNECT_ERROR
            // through the SocketException branch. A null cause falls to UNKNOWN_CONNECT_ERROR.
            val code = when (this.cause) {
                is SocketTimeoutException -> ConnectivityErrorCode.CONNECT_TIMEOUT
                is ConnectException -> ConnectivityErrorCode.CONNECT_ERROR
                is BindException -> ConnectivityErrorCode.CONNECT_BIND_ERROR
                is NoRouteToHostException -> ConnectivityErrorCode.CONNECT_NO_ROUTE_ERROR
                is PortUnreachableException -> ConnectivityErrorCode.CONNECT_PORT_UNREACHABLE
                is SocketException -> ConnectivityErrorCode.CONNECT_ERROR
                is ProtocolException -> ConnectivityErrorCode.CONNECT_PROTOCOL_ERROR
                is UnknownHostException -> ConnectivityErrorCode.CONNECT_UNKNOWN_HOST_ERROR
                is UnknownServiceException -> ConnectivityErrorCode.CONNECT_UNKNOWN_SERVICE_ERROR
                is MalformedURLException -> ConnectivityErrorCode.CONNECT_MAL_FORMED_URL
                is URISyntaxException -> ConnectivityErrorCode.CONNECT_URI_SYNTAX_ERROR
                is HttpRetryException -> ConnectivityErrorCode.CONNECT_HTTP_RETRY_ERROR
                is SSLHandshakeException -> ConnectivityErrorCode.CONNECT_SSL_HANDSHAKE_ERROR
                is SSLKeyException -> ConnectivityErrorCode.CONNECT_SSL_KEY_ERROR
                is SSLPeerUnverifiedException -> ConnectivityErrorCode.CONNECT_SSL_PEER_UNVERIFIED_ERROR
                is SSLProtocolException -> ConnectivityErrorCode.CONNECT_SSL_PROTOCOL_ERROR
                is SSLException -> ConnectivityErrorCode.CONNECT_SSL_ERROR
                is EOFException -> ConnectivityErrorCode.CONNECT_INTERRUPTED_ERROR
                is NoNetworkException -> ConnectivityErrorCode.NO_NETWORK_AVAILABLE
                else -> ConnectivityErrorCode.UNKNOWN_CONNECT_ERROR
            }
            // The description comes from the cause, not the wrapper. With a null cause both parts
            // become empty, giving "[CANCELLATION_CONNECT] [] ".
            val exceptionName = this.cause?.javaClass?.simpleName
            val exceptionMessage = this.cause?.message

            val description = formattedMessage(
                exceptionName = exceptionName,
                exceptionMessage = exceptionMessage,
            )

            ErrorEvent(
                timestamp = connectionEvent.time.end,
                errorCode = code.code,
                errorDescription = description,
            )
        } else {
            // For example, IllegalStateException("boom") gives "[CANCELLATION_CONNECT]
            // [IllegalStateException] boom" with code UNKNOWN_ERROR.
            val description = formattedMessage(
                exceptionName = this.javaClass.simpleName,
                exceptionMessage = this.message,
            )

            ErrorEvent(
                timestamp = connectionEvent.time.end,
                errorCode = ConnectivityErrorCode.UNKNOWN_ERROR.code,
                errorDescription = description,
            )
        }
    }

    private fun formattedMessage(
        exceptionName: String?,
        exceptionMessage: String?,
    ): String {
        // Null parts become empty strings, so the bracket layout is kept whatever is missing.
        return "[$IDENTIFICATION] [${exceptionName.orEmpty()}] ${exceptionMessage.orEmpty()}"
    }

    companion object {
        /**
         * This prefix marks descriptions built in this class, setting them apart from the
         * CANCELLATION_SEND ones.
         */
        private const val IDENTIFICATION = "CANCELLATION_CONNECT"
    }
}
