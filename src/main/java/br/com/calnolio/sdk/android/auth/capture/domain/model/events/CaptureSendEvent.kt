/*
 * Wraps a raw SendEvent for one capture send and exposes its timing, network state and success
 * state, plus the connection attempts it made, each converted to a CaptureConnectionEvent. A
 * ReadException is classified by its cause into a READ_* code, and any other error into
 * UNKNOWN_ERROR; either way the ErrorEvent is stamped with the send's end time. The converted list
 * and the ErrorEvent are built once on first access and cached, while the other getters read the
 * raw event on each call.
 */
package br.com.calnolio.sdk.android.auth.capture.domain.model.events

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

data class CaptureSendEvent(private val sendEvent: SendEvent) {

    /**
     * The mapping runs only once, so later changes to the raw list are not reflected; each entry
     * classifies its own error with the CAPTURE_CONNECT tag.
     */
    val connectionEventList: List<CaptureConnectionEvent> by lazy {
        sendEvent.connectionEventList.map { CaptureConnectionEvent(it) }
    }
    val errorEvent: ErrorEvent? by lazy {
        sendEvent.error?.let {
            createErrorEventByError(it)
        }
    }

    val hasAnAvailableNetworkInterface: Boolean
        get() = sendEvent.hasAnAvailableNetworkInterface
    val time: Time
        get() = sendEvent.time
    val error: Throwable?
        get() = sendEvent.error
    /**
     * This depends only on the start time: a begin of 0 or less reads as not processed, even when
     * an end time is set.
     */
    val wasProcessed: Boolean
        get() = time.begin > 0
    val isSuccessful: Boolean
        get() = sendEvent.isSuccessful()

    val rawEvent: SendEvent
        get() = sendEvent

    private fun createErrorEventByError(error: Throwable): ErrorEvent {
        // This uses the same scheme as the connection event, but with READ_* codes and the
        // CAPTURE_SEND tag; there is no NoNetworkException branch here, so such a cause falls to
        // UNKNOWN_READ_ERROR.
        if (error is ReadException) {
            val cause = error.cause
            // ConnectException here is java.net's, a subclass of SocketException, so both give
            // READ_ERROR. SocketTimeoutException is not a SocketException, so it gets
            // READ_TIMEOUT. A null cause gives UNKNOWN_READ_ERROR.
            val connectivityErrorCode =
                when (cause) {
                    is SocketTimeoutException -> ConnectivityErrorCode.READ_TIMEOUT
                    is ConnectException -> ConnectivityErrorCode.READ_ERROR
                    is BindException -> ConnectivityErrorCode.READ_BIND_ERROR
                    is NoRouteToHostException -> ConnectivityErrorCode.READ_NO_ROUTE_ERROR
                    is PortUnreachableException -> ConnectivityErrorCode.READ_PORT_UNREACHABLE
                    is SocketException -> ConnectivityErrorCode.READ_ERROR
                    is java.net.ProtocolException -> ConnectivityErrorCode.READ_PROTOCOL_ERROR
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
            return ErrorEvent(
                sendEvent.time.end,
                connectivityErrorCode.code,
                formattedMessage(cause?.javaClass?.simpleName, error.cause?.message)
            )
        }
        // Errors other than ReadException keep their own class name and message under the
        // UNKNOWN_ERROR code.
        return ErrorEvent(
            sendEvent.time.end,
            ConnectivityErrorCode.UNKNOWN_ERROR.code,
            formattedMessage(error.javaClass.simpleName, error.message)
        )
    }

    companion object {
        private const val IDENTIFICATION = "CAPTURE_SEND"
    }

    private fun formattedMessage(exceptionName: String?, exceptionMessage: String?): String {
        // A null name or message becomes empty, so a ReadException with no cause gives
        // "[CAPTURE_SEND] [] ".
        return "[$IDENTIFICATION] [${exceptionName.orEmpty()}] ${exceptionMessage.orEmpty()}"
    }
}
