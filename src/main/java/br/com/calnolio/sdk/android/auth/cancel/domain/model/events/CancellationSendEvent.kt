/*
 * Wraps a transport SendEvent for one cancellation send. It exposes the event's fields, wraps each
 * nested connection event as a CancellationConnectionEvent, and derives an ErrorEvent from the
 * recorded error. If the error is a ReadException, its cause is mapped to a READ_*
 * ConnectivityErrorCode, with the cause's class and message as the description. Any other error
 * gets UNKNOWN_ERROR and is described by itself. Both derived values are computed once on first
 * access, and the ErrorEvent is stamped with the send's end time.
 */
package br.com.calnolio.sdk.android.auth.cancel.domain.model.events

import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.commons.analytics.transport.Time
import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException

import java.io.EOFException
import java.net.BindException
import java.net.ConnectException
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

data class CancellationSendEvent(
    private val sendEvent: SendEvent,
) {

    /**
     * The list is built once on first read and keeps the raw order. Every later read returns that
     * same list.
     */
    val connectionEventList: List<CancellationConnectionEvent> by lazy {
        sendEvent.connectionEventList.map { CancellationConnectionEvent(it) }
    }

    val hasAnAvailableNetworkInterface
        get() = sendEvent.hasAnAvailableNetworkInterface

    val time: Time
        get() = sendEvent.time

    val error: Throwable?
        get() = sendEvent.error

    /**
     * A begin time of 0 or less gives false, whatever isSuccessful reports.
     */
    val wasProcessed: Boolean
        get() = time.begin > 0

    val isSuccessful: Boolean
        get() = sendEvent.isSuccessful()

    val errorEvent: ErrorEvent? by lazy {
        sendEvent.error?.createErrorEventByError()
    }

    val rawEvent: SendEvent
        get() = sendEvent

    private fun Throwable.createErrorEventByError(): ErrorEvent {
        return if (this is ReadException) {
            // ConnectException here is java.net's, imported above. It is listed before its parent
            // SocketException, and both map to READ_ERROR. The SSL subclasses come before
            // SSLException because the first matching branch wins. Unlike the connect mapping,
            // there is no NoNetworkException branch, so a null or unlisted cause gives
            // UNKNOWN_READ_ERROR.
            val code = when (this.cause) {
                is SocketTimeoutException -> ConnectivityErrorCode.READ_TIMEOUT
                is ConnectException -> ConnectivityErrorCode.READ_ERROR
                is BindException -> ConnectivityErrorCode.READ_BIND_ERROR
                is NoRouteToHostException -> ConnectivityErrorCode.READ_NO_ROUTE_ERROR
                is PortUnreachableException -> ConnectivityErrorCode.READ_PORT_UNREACHABLE
                is SocketException -> ConnectivityErrorCode.READ_ERROR
                is ProtocolException -> ConnectivityErrorCode.READ_PROTOCOL_ERROR
                is UnknownHostException -> ConnectivityErrorCode.READ_UNKNOWN_HOST_ERROR
                is UnknownServiceException -> ConnectivityErrorCode.READ_UNKNOWN_SERVICE_ERROR
                is MalformedURLException -> ConnectivityErrorCode.READ_MAL_FORMED_URL
                is URISyntaxException -> ConnectivityErrorCode.READ_URI_SYNTAX_ERROR
                is HttpRetryException -> ConnectivityErrorCode.READ_HTTP_RETRY_ERROR
                is SSLHandshakeException -> ConnectivityErrorCode.READ_SSL_HANDSHAKE_ERROR
                is SSLKeyException -> ConnectivityErrorCode.READ_SSL_KEY_ERROR
                is SSLPeerUnverifiedException -> ConnectivityErrorCode.READ_SSL_PEER_UNVERIFIED_ERROR
                is SSLProtocolException -> ConnectivityErrorCode.READ_SSL_PROTOCOL_ERROR
                is SSLException -> ConnectivityErrorCode.READ_SSL_ERROR
                is EOFException -> ConnectivityErrorCode.READ_INTERRUPTED_ERROR
                else -> ConnectivityErrorCode.UNKNOWN_READ_ERROR
            }
            // For example, a ReadException whose cause is SocketTimeoutException("Read timed out")
            // gives READ_TIMEOUT and "[CANCELLATION_SEND] [SocketTimeoutException] Read timed
            // out".
            val exceptionName = this.cause?.javaClass?.simpleName
            val exceptionMessage = this.cause?.message

            val description = formattedMessage(
                exceptionName = exceptionName,
                exceptionMessage = exceptionMessage,
            )

            ErrorEvent(
                timestamp = sendEvent.time.end,
                errorCode = code.code,
                errorDescription = description,
            )
        } else {
            // An error that is not a ReadException is described by its own class and message, and
            // its cause is ignored.
            val description = formattedMessage(
                exceptionName = this.javaClass.simpleName,
                exceptionMessage = this.message,
            )

            ErrorEvent(
                timestamp = sendEvent.time.end,
                errorCode = ConnectivityErrorCode.UNKNOWN_ERROR.code,
                errorDescription = description,
            )
        }
    }

    private fun formattedMessage(
        exceptionName: String?,
        exceptionMessage: String?,
    ): String {
        return "[$IDENTIFICATION] [${exceptionName.orEmpty()}] ${exceptionMessage.orEmpty()}"
    }

    companion object {
        /**
         * This prefix marks descriptions built in this class, setting them apart from the
         * CANCELLATION_CONNECT ones.
         */
        private const val IDENTIFICATION = "CANCELLATION_SEND"
    }
}
