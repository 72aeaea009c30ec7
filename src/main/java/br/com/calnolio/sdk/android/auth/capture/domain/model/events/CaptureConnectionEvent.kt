/*
 * Wraps a raw ConnectionEvent from the analytics transport, exposes its fields through read-only
 * getters and turns its error into an ErrorEvent that carries a connectivity code and a tagged
 * message. The wrapped event is the only state: each getter reads it again on every access, while
 * errorEvent is built once and then cached. An SDK ConnectException is classified by its cause
 * into a CONNECT_* code, and any other error becomes UNKNOWN_ERROR.
 */
package br.com.calnolio.sdk.android.auth.capture.domain.model.events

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

/**
 * As a data class with a single constructor property, its equals and hashCode depend only on the
 * wrapped ConnectionEvent, and the lazy errorEvent plays no part in them.
 */
data class CaptureConnectionEvent(private val connectionEvent: ConnectionEvent) {

    val time: Time
        get() = connectionEvent.time
    val hasAnAvailableNetworkInterface: Boolean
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
     * This is null when there is no error; otherwise it is built on first access and reused, so
     * later changes to the raw event's error or end time are not reflected here.
     */
    val errorEvent by lazy {
        error?.let {
            createErrorEventByError(it)
        }
    }
    val rawEvent: ConnectionEvent
        get() = connectionEvent

    private fun createErrorEventByError(error: Throwable): ErrorEvent {
        // Only this SDK exception is classified, and its code comes from its cause, not from the
        // wrapper itself.
        if (error is br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException) {
            val cause = error.cause
            // The when takes the first branch that matches, so subclasses must come before their
            // parents: SSLHandshakeException gets CONNECT_SSL_HANDSHAKE_ERROR before the
            // SSLException branch, and BindException gets CONNECT_BIND_ERROR before
            // SocketException. A null cause falls to else and gives UNKNOWN_CONNECT_ERROR.
            val connectivityErrorCode =
                when (cause) {
                    is SocketTimeoutException -> ConnectivityErrorCode.CONNECT_TIMEOUT
                    is ConnectException -> ConnectivityErrorCode.CONNECT_ERROR
                    is BindException -> ConnectivityErrorCode.CONNECT_BIND_ERROR
                    is NoRouteToHostException -> ConnectivityErrorCode.CONNECT_NO_ROUTE_ERROR
                    is PortUnreachableException -> ConnectivityErrorCode.CONNECT_PORT_UNREACHABLE
                    is SocketException -> ConnectivityErrorCode.CONNECT_ERROR
                    is java.net.ProtocolException -> ConnectivityErrorCode.CONNECT_PROTOCOL_ERROR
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
            // The time is the event's end time, and the message names the cause: an
            // UnknownHostException cause with message "no host" gives "[CAPTURE_CONNECT]
            // [UnknownHostException] no host".
            return ErrorEvent(
                time.end,
                connectivityErrorCode.code,
                formattedMessage(cause?.javaClass?.simpleName, error.cause?.message)
            )
        }
        // Any other error keeps its own class name and message under the generic UNKNOWN_ERROR
        // code.
        return ErrorEvent(
            time.end,
            ConnectivityErrorCode.UNKNOWN_ERROR.code,
            formattedMessage(error.javaClass.simpleName, error.message)
        )
    }

    companion object {
        private const val IDENTIFICATION = "CAPTURE_CONNECT"
    }

    private fun formattedMessage(exceptionName: String?, exceptionMessage: String?): String {
        // A null name or message becomes empty, so a null cause gives "[CAPTURE_CONNECT] [] ",
        // with the brackets still present.
        return "[$IDENTIFICATION] [${exceptionName.orEmpty()}] ${exceptionMessage.orEmpty()}"
    }
}
