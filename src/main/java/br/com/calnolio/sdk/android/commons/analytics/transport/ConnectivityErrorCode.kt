/*
 * Catalogue of string status codes with short descriptions for connect, read, parsing and card
 * failures, parcelable by writing both strings and finding the constant again by matching them.
 * The companion's createErrorEventByError turns a Throwable into an ErrorEvent. An SDK
 * ConnectException or ReadException is classified by its cause into a CONNECT_ or READ_ code, and
 * anything else becomes UNKNOWN_ERROR. The event takes its timestamp from the supplied event's end
 * time and its message from the caller's formatter.
 */
package br.com.calnolio.sdk.android.commons.analytics.transport

import android.os.Parcel
import android.os.Parcelable

import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException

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

/**
 * code is what ends up as the ErrorEvent statusCode; detail is used alongside code only to
 * identify the constant again when reading from a Parcel.
 */
enum class ConnectivityErrorCode(
  val code: String,
  val detail: String
) : Parcelable {

    /**
     * Connect codes mostly sit in 5041–5055 with UNKNOWN_CONNECT_ERROR at 5040, but timeout (5005)
     * and the generic connect error (5023) lie outside that block, so ranges cannot be used to
     * tell phases apart.
     */
    CONNECT_TIMEOUT(code = "5005", detail = "Connection timeout"),
    CONNECT_ERROR(code = "5023", detail = "Connect error"),
    CONNECT_BIND_ERROR(code = "5041", detail = "Connect bind error"),
    CONNECT_NO_ROUTE_ERROR(
        code = "5042",
        detail = "Connect no route to host error"
    ),
    CONNECT_PORT_UNREACHABLE(
        code = "5043",
        detail = "Connect port unreachable error"
    ),
    CONNECT_PROTOCOL_ERROR(code = "5044", detail = "Connect protocol error"),
    CONNECT_UNKNOWN_HOST_ERROR(
        code = "5045",
        detail = "Connect unknown host error"
    ),
    CONNECT_UNKNOWN_SERVICE_ERROR(
        code = "5046",
        detail = "Connect unknown service error"
    ),
    CONNECT_MAL_FORMED_URL(code = "5047", detail = "Connect mal formed URL"),
    CONNECT_URI_SYNTAX_ERROR(
        code = "5048",
        detail = "Connect URI sintax error"
    ),
    CONNECT_HTTP_RETRY_ERROR(
        code = "5049",
        detail = "Connect HTTP retry error"
    ),
    CONNECT_SSL_ERROR(code = "5050", detail = "Connect SSL error"),
    CONNECT_SSL_HANDSHAKE_ERROR(
        code = "5051",
        detail = "Connect SSL Handshake error"
    ),
    CONNECT_SSL_KEY_ERROR(code = "5052", detail = "Connect SSL key error"),
    CONNECT_SSL_PEER_UNVERIFIED_ERROR(
        code = "5053",
        detail = "Connect SSL Peer unverified error",
    ),
    CONNECT_SSL_PROTOCOL_ERROR(
        code = "5054",
        detail = "Connect SSL Protocol error"
    ),
    CONNECT_INTERRUPTED_ERROR(
        code = "5055",
        detail = "Connect Interrupted during handshake"
    ),
    /**
     * Read codes mirror the connect ones in 5061–5075 with UNKNOWN_READ_ERROR at 5060, while
     * timeout (5007) and the generic read error (5009) again fall outside.
     */
    READ_TIMEOUT(code = "5007", detail = "Read timeout"),
    READ_ERROR(code = "5009", detail = "Read error"),
    READ_BIND_ERROR(code = "5061", detail = "Read bind error"),
    READ_NO_ROUTE_ERROR(code = "5062", detail = "Read no route to host error"),
    READ_PORT_UNREACHABLE(code = "5063", detail = "Read port unreachable error"),
    READ_PROTOCOL_ERROR(code = "5064", detail = "Read protocol error"),
    READ_UNKNOWN_HOST_ERROR(
        code = "5065",
        detail = "Read unknown host error"
    ),
    READ_UNKNOWN_SERVICE_ERROR(
        code = "5066",
        detail = "Read unknown service error"
    ),
    READ_MAL_FORMED_URL(code = "5067", detail = "Read mal formed URL"),
    READ_URI_SYNTAX_ERROR(code = "5068", detail = "Read URI sintax error"),
    READ_HTTP_RETRY_ERROR(code = "5069", detail = "Read HTTP retry error"),
    READ_SSL_ERROR(code = "5070", detail = "Read SSL error"),
    READ_SSL_HANDSHAKE_ERROR(code = "5071", detail = "Read SSL Handshake error"),
    READ_SSL_KEY_ERROR(code = "5072", detail = "Read SSL key error"),
    READ_SSL_PEER_UNVERIFIED_ERROR(
        code = "5073",
        detail = "Read SSL Peer unverified error"
    ),
    READ_SSL_PROTOCOL_ERROR(code = "5074", detail = "Read SSL Protocol error"),
    READ_INTERRUPTED_ERROR(code = "5075", detail = "Read process interrupted"),
    NO_NETWORK_AVAILABLE(code = "5024", detail = "No network available"),
    UNKNOWN_ERROR(code = "5029", detail = "Unknown Error"),
    UNKNOWN_CONNECT_ERROR(
        code = "5040",
        detail = "Unknown Connect Error"
    ),
    UNKNOWN_READ_ERROR(code = "5060", detail = "Unknown Read Error"),
    /**
     * The constants from here to the end are never chosen by createErrorEventByError; that mapping
     * yields only CONNECT_, READ_ and the three UNKNOWN codes.
     */
    HTTP_Error_CODE_OTHER_THAN_200(
        code = "5033",
        detail = "HTTP Status code other than 200"
    ),
    NO_RSPN_TAG_ON_RESPONSE_ERROR(
        code = "5590",
        detail = "No rspn tag on xml response error"
    ),
    XML_PARSING_ERROR(code = "5015", detail = "Response xml parsing error"),
    ICC_CARD_READ_ERROR(code = "7001", detail = "ICC Card read error"),
    MAG_CARD_READ_ERROR(code = "7002", detail = "MAG Card read error"),
    CTLS_CARD_READ_ERROR(code = "7003", detail = "CTLS Card read error"),
    CARD_REMOVED(code = "7010", detail = "Card removed error"),
    TRANSACTION_DENIED_BY_CARD(
        code = "7005",
        detail = "Transaction denied by card"
    ),
    CARD_UNSUPPORTED(code = "7006", detail = "Card unsupported"),
    DUKPT_ERROR(code = "7102", detail = "DUKPT error"),
    OPERATION_CANCELLED_BY_USER(
        code = "7011",
        detail = "Operation cancelled by user"
    ),
    GENERIC_ERROR(code = "7300", detail = "Generic error");

    /**
     * Naming the companion CREATOR gives the enum the static CREATOR field that Android's
     * Parcelable convention looks up.
     */
    companion object CREATOR : Parcelable.Creator<ConnectivityErrorCode> {
        override fun createFromParcel(parcel: Parcel): ConnectivityErrorCode {
            // Reads code then detail, the same order writeToParcel writes them; swapping either
            // side breaks the match below.
            val code = parcel.readString()
            val detail = parcel.readString()

            // Every code is distinct, so the detail check only tightens the match; if nothing
            // matches, for example when readString returns null, first throws
            // NoSuchElementException.
            return values().first { it.code == code && it.detail == detail }
        }

        override fun newArray(size: Int): Array<ConnectivityErrorCode?> {
            return arrayOfNulls(size)
        }

        /**
         * Classifies an error and builds its ErrorEvent; formattedMessage receives a class simple
         * name and a message, either of which may be null.
         */
        fun createErrorEventByError(
            error: Throwable,
            event: TimeableEvent,
            formattedMessage: (String?, String?) -> String
        ): ErrorEvent {
            // ConnectException here is the SDK type imported from commons.exceptions.http, not
            // java.net.ConnectException; a ReadException is the only other network case.
            val isNetworkError = error is ReadException || error is ConnectException
            val statusCode =
                if (isNetworkError) {
                    if (error is ConnectException) {
                        // Branches are tried in order, so subclasses come before their parents: a
                        // cause of SSLHandshakeException gives CONNECT_SSL_HANDSHAKE_ERROR (5051),
                        // not CONNECT_SSL_ERROR (5050), and BindException, NoRouteToHostException
                        // and PortUnreachableException are matched before SocketException. A
                        // java.net.ConnectException cause is a SocketException and so also ends at
                        // CONNECT_ERROR. A null cause falls to UNKNOWN_CONNECT_ERROR (5040).
                        when (error.cause) {
                            is SocketTimeoutException -> CONNECT_TIMEOUT
                            is ConnectException -> CONNECT_ERROR
                            is BindException -> CONNECT_BIND_ERROR
                            is NoRouteToHostException -> CONNECT_NO_ROUTE_ERROR
                            is PortUnreachableException -> CONNECT_PORT_UNREACHABLE
                            is SocketException -> CONNECT_ERROR
                            is ProtocolException -> CONNECT_PROTOCOL_ERROR
                            is UnknownHostException -> CONNECT_UNKNOWN_HOST_ERROR
                            is UnknownServiceException -> CONNECT_UNKNOWN_SERVICE_ERROR
                            is MalformedURLException -> CONNECT_MAL_FORMED_URL
                            is URISyntaxException -> CONNECT_URI_SYNTAX_ERROR
                            is HttpRetryException -> CONNECT_HTTP_RETRY_ERROR
                            is SSLHandshakeException -> CONNECT_SSL_HANDSHAKE_ERROR
                            is SSLKeyException -> CONNECT_SSL_KEY_ERROR
                            is SSLPeerUnverifiedException -> CONNECT_SSL_PEER_UNVERIFIED_ERROR
                            is SSLProtocolException -> CONNECT_SSL_PROTOCOL_ERROR
                            is SSLException -> CONNECT_SSL_ERROR
                            is EOFException -> CONNECT_INTERRUPTED_ERROR
                            else -> UNKNOWN_CONNECT_ERROR
                        }
                    } else {
                        // Same ordering as the connect branch, with READ_ codes; a null cause
                        // yields UNKNOWN_READ_ERROR (5060).
                        when (error.cause) {
                            is SocketTimeoutException -> READ_TIMEOUT
                            is java.net.ConnectException -> READ_ERROR
                            is BindException -> READ_BIND_ERROR
                            is NoRouteToHostException -> READ_NO_ROUTE_ERROR
                            is PortUnreachableException -> READ_PORT_UNREACHABLE
                            is SocketException -> READ_ERROR
                            is ProtocolException -> READ_PROTOCOL_ERROR
                            is UnknownHostException -> READ_UNKNOWN_HOST_ERROR
                            is UnknownServiceException -> READ_UNKNOWN_SERVICE_ERROR
                            is MalformedURLException -> READ_MAL_FORMED_URL
                            is URISyntaxException -> READ_URI_SYNTAX_ERROR
                            is HttpRetryException -> READ_HTTP_RETRY_ERROR
                            is SSLHandshakeException -> READ_SSL_HANDSHAKE_ERROR
                            is SSLKeyException -> READ_SSL_KEY_ERROR
                            is SSLPeerUnverifiedException -> READ_SSL_PEER_UNVERIFIED_ERROR
                            is SSLProtocolException -> READ_SSL_PROTOCOL_ERROR
                            is SSLException -> READ_SSL_ERROR
                            is EOFException -> READ_INTERRUPTED_ERROR
                            else -> UNKNOWN_READ_ERROR
                        }
                    }
                } else {
                    // Any other Throwable, including a plain IOException or one whose cause is a
                    // network exception, gets 5029.
                    UNKNOWN_ERROR
                }
            // Network errors are described by their cause, any other error by itself
            val message = if (isNetworkError) {
                // When the network error has no cause, the formatter is called with two nulls.
                formattedMessage(
                    error.cause?.javaClass?.simpleName,
                    error.cause?.message
                )
            } else {
                formattedMessage(error.javaClass.simpleName, error.message)
            }
            // The event is stamped with the supplied event's end time, not the moment this method
            // runs.
            return ErrorEvent(
                unixTimeStamp = event.time.end,
                statusCode = statusCode.code,
                message = message
            )
        }
    }

    /**
     * Writes code then detail; createFromParcel depends on this exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(detail)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }
}
