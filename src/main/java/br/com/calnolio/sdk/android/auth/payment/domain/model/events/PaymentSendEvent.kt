/*
 * Wraps a SendEvent from the analytics transport as a payment view. Most properties read straight
 * through to the wrapped event. The connection-event list and the error event are built lazily on
 * first access and then reused. The error event turns the stored Throwable into a
 * ConnectivityErrorCode, stamped with the send's end time and a message tagged with PAYMENT_SEND
 * and an exception class name. As a data class with one constructor property, equality and hashing
 * depend only on the wrapped SendEvent.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.events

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

data class PaymentSendEvent(
    private val sendEvent: SendEvent
) {
    /**
     * Each raw connection event is wrapped on first read, and later reads return the same list.
     */
    val connectionEventList: List<PaymentConnectionEvent> by lazy {
        sendEvent.connectionEventList.map {
            PaymentConnectionEvent(it)
        }
    }
    /**
     * Null when the wrapped event has no error; otherwise it is mapped once through
     * createErrorEventByError and cached.
     */
    val errorEvent: ErrorEvent? by lazy {
        sendEvent.error?.createErrorEventByError()
    }

    val hasAnAvailableNetworkInterface: Boolean
        get() = sendEvent.hasAnAvailableNetworkInterface

    val time: Time
        get() = sendEvent.time

    val error: Throwable?
        get() = sendEvent.error

    /**
     * A begin time of zero or below counts as not processed.
     */
    val wasProcessed: Boolean
        get() = time.begin > 0

    val isSuccessful: Boolean
        get() = sendEvent.isSuccessful()

    /**
     * Returns the same wrapped instance that was passed to the constructor.
     */
    val rawEvent: SendEvent
        get() = sendEvent

    companion object {
        /**
         * Tag written at the start of every message built by formattedMessage.
         */
        private const val IDENTIFICATION = "PAYMENT_SEND"
    }

    /**
     * Only a ReadException gets a fine-grained code, chosen from its cause. Any other throwable is
     * reported as UNKNOWN_ERROR under its own class name, and both branches take the send's end
     * time as the timestamp.
     */
    private fun Throwable.createErrorEventByError(): ErrorEvent {
        return if (this is ReadException) {
            // Branch order matters: ConnectException, BindException, NoRouteToHostException and
            // PortUnreachableException extend SocketException, and the four SSL subtypes extend
            // SSLException. They must be tested first, or they would fall into READ_ERROR or
            // READ_SSL_ERROR. A null cause falls to UNKNOWN_READ_ERROR.
            val codeError = when (this.cause) {
                is SocketTimeoutException -> {
                    ConnectivityErrorCode.READ_TIMEOUT
                }
                is ConnectException -> {
                    ConnectivityErrorCode.READ_ERROR
                }
                is BindException -> {
                    ConnectivityErrorCode.READ_BIND_ERROR
                }
                is NoRouteToHostException -> {
                    ConnectivityErrorCode.READ_NO_ROUTE_ERROR
                }
                is PortUnreachableException -> {
                    ConnectivityErrorCode.READ_PORT_UNREACHABLE
                }
                is SocketException -> {
                    ConnectivityErrorCode.READ_ERROR
                }
                is ProtocolException -> {
                    ConnectivityErrorCode.READ_PROTOCOL_ERROR
                }
                is UnknownHostException -> {
                    ConnectivityErrorCode.READ_UNKNOWN_HOST_ERROR
                }
                is UnknownServiceException -> {
                    ConnectivityErrorCode.READ_UNKNOWN_SERVICE_ERROR
                }
                is MalformedURLException -> {
                    ConnectivityErrorCode.READ_MAL_FORMED_URL
                }
                is URISyntaxException -> {
                    ConnectivityErrorCode.READ_URI_SYNTAX_ERROR
                }
                is HttpRetryException -> {
                    ConnectivityErrorCode.READ_HTTP_RETRY_ERROR
                }
                is SSLHandshakeException -> {
                    ConnectivityErrorCode.READ_SSL_HANDSHAKE_ERROR
                }
                is SSLKeyException -> {
                    ConnectivityErrorCode.READ_SSL_KEY_ERROR
                }
                is SSLPeerUnverifiedException -> {
                    ConnectivityErrorCode.READ_SSL_PEER_UNVERIFIED_ERROR
                }
                is SSLProtocolException -> {
                    ConnectivityErrorCode.READ_SSL_PROTOCOL_ERROR
                }
                is SSLException -> {
                    ConnectivityErrorCode.READ_SSL_ERROR
                }
                is EOFException -> {
                    ConnectivityErrorCode.READ_INTERRUPTED_ERROR
                }
                else -> {
                    ConnectivityErrorCode.UNKNOWN_READ_ERROR
                }
            }
            // The message names the cause, not the ReadException. For example, a cause
            // SocketTimeoutException("timed out") yields READ_TIMEOUT and "[PAYMENT_SEND]
            // [SocketTimeoutException] timed out".
            val exceptionMessage = this.cause?.javaClass?.simpleName
            val message = this.cause?.message.formattedMessage(exceptionMessage)
            ErrorEvent(
                sendEvent.time.end,
                codeError.code,
                message
            )
        } else {
            val exceptionName = this::class.java.simpleName
            val exceptionMessage = this.message
            val message = exceptionMessage.formattedMessage(exceptionName)
            ErrorEvent(
                sendEvent.time.end,
                ConnectivityErrorCode.UNKNOWN_ERROR.code,
                message
            )
        }
    }

    private fun String?.formattedMessage(
        exceptionName: String?
    ): String {
        // A null name or message becomes empty text, so a null cause still gives "[PAYMENT_SEND]
        // [] " with a trailing space.
        return "[$IDENTIFICATION] [${exceptionName ?: ""}] ${this ?: ""}"
    }
}
