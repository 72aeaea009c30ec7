/*
 * Lists the error codes reported for payment connectivity and card-reading failures, each pairing
 * a code string with readable detail text, grouped into connect, read, general and card-read sets.
 * The constants are Parcelable so they can travel in Android bundles: writeToParcel stores the
 * code and detail strings, and the CREATOR companion restores the constant by matching both
 * strings against the declared values. Because the ordinal is never written, reordering constants
 * keeps parcels readable, while changing a code or detail makes earlier parcels fail to resolve.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.events

import android.os.Parcel
import android.os.Parcelable

/**
 * code is the short identifier copied into error events; detail is human-readable text and also
 * takes part in the parcel lookup.
 */
enum class ConnectivityErrorCode(
    val code: String,
    val detail: String
) : Parcelable {

    /**
     * Error codes for the connection operation
     */
    CONNECT_TIMEOUT("5005", "Connection timeout"),
    CONNECT_ERROR("5023", "Connect error"),
    CONNECT_BIND_ERROR("5041", "Connect bind error"),
    CONNECT_NO_ROUTE_ERROR("5042", "Connect no route to host error"),
    CONNECT_PORT_UNREACHABLE("5043", "Connect port unreachable error"),
    CONNECT_PROTOCOL_ERROR("5044", "Connect protocol error"),
    CONNECT_UNKNOWN_HOST_ERROR("5045", "Connect unknown host error"),
    CONNECT_UNKNOWN_SERVICE_ERROR("5046", "Connect unknown service error"),
    CONNECT_MAL_FORMED_URL("5047", "Connect mal formed URL"),
    CONNECT_URI_SYNTAX_ERROR("5048", "Connect URI sintax error"),
    CONNECT_HTTP_RETRY_ERROR("5049", "Connect HTTP retry error"),
    CONNECT_SSL_ERROR("5050", "Connect SSL error"),
    CONNECT_SSL_HANDSHAKE_ERROR("5051", "Connect SSL Handshake error"),
    CONNECT_SSL_KEY_ERROR("5052", "Connect SSL key error"),
    CONNECT_SSL_PEER_UNVERIFIED_ERROR("5053", "Connect SSL Peer unverified error"),
    CONNECT_SSL_PROTOCOL_ERROR("5054", "Connect SSL Protocol error"),
    CONNECT_INTERRUPTED_ERROR("5055", "Connect Interrupted during handshake"),

    /**
     * Error codes for the read operation
     */
    READ_TIMEOUT("5007", "Read timeout"),
    READ_ERROR("5009", "Read error"),
    READ_BIND_ERROR("5061", "Read bind error"),
    READ_NO_ROUTE_ERROR("5062", "Read no route to host error"),
    READ_PORT_UNREACHABLE("5063", "Read port unreachable error"),
    READ_PROTOCOL_ERROR("5064", "Read protocol error"),
    READ_UNKNOWN_HOST_ERROR("5065", "Read unknown host error"),
    READ_UNKNOWN_SERVICE_ERROR("5066", "Read unknown service error"),
    READ_MAL_FORMED_URL("5067", "Read mal formed URL"),
    READ_URI_SYNTAX_ERROR("5068", "Read URI sintax error"),
    READ_HTTP_RETRY_ERROR("5069", "Read HTTP retry error"),
    READ_SSL_ERROR("5070", "Read SSL error"),
    READ_SSL_HANDSHAKE_ERROR("5071", "Read SSL Handshake error"),
    READ_SSL_KEY_ERROR("5072", "Read SSL key error"),
    READ_SSL_PEER_UNVERIFIED_ERROR("5073", "Read SSL Peer unverified error"),
    READ_SSL_PROTOCOL_ERROR("5074", "Read SSL Protocol error"),
    READ_INTERRUPTED_ERROR("5075", "Read process interrupted"),

    /**
     * General error messages
     */
    NO_NETWORK_AVAILABLE("5024", "No network available"),
    UNKNOWN_ERROR("5029", "Unknown Error"),
    UNKNOWN_CONNECT_ERROR("5040", "Unknown Connect Error"),
    UNKNOWN_READ_ERROR("5060", "Unknown Read Error"),
    HTTP_Error_CODE_OTHER_THAN_200("5033", "HTTP Status code other than 200"),
    NO_RSPN_TAG_ON_RESPONSE_ERROR("5590", "No rspn tag on xml response error"),
    XML_PARSING_ERROR("5015", "Response xml parsing error"),

    /**
     * Error codes for card read
     */
    ICC_CARD_READ_ERROR("7001", "ICC Card read error"),
    MAG_CARD_READ_ERROR("7002", "MAG Card read error"),
    CTLS_CARD_READ_ERROR("7003", "CTLS Card read error"),
    CARD_REMOVED("7010", "Card removed error"),
    TRANSACTION_DENIED_BY_CARD("7005", "Transaction denied by card"),
    CARD_UNSUPPORTED("7006", "Card unsupported"),
    DUKPT_ERROR("7102", "DUKPT error"),
    OPERATION_CANCELLED_BY_USER("7011", "Operation cancelled by user"),

    GENERIC_ERROR("7300", "Generic error")

    /**
     * The semicolon ends the constant list; Kotlin requires it before the companion object and the
     * member overrides.
     */
    ;

    companion object CREATOR : Parcelable.Creator<ConnectivityErrorCode> {
        override fun createFromParcel(parcel: Parcel): ConnectivityErrorCode {
            val code = parcel.readString()
            val detail = parcel.readString()
            // Searches values() in declaration order for the constant whose code and detail both
            // equal the strings read. For example, reading 5005 and then Connection timeout yields
            // CONNECT_TIMEOUT; if no constant matches, first throws NoSuchElementException.
            return values().first { it.code == code && it.detail == detail }
        }

        /**
         * Called by the Parcelable framework to allocate arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<ConnectivityErrorCode?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must mirror the reads in createFromParcel: code first, then detail.
        parcel.writeString(code)
        parcel.writeString(detail)
    }

    override fun describeContents(): Int {
        // Zero because no file descriptors are written.
        return 0
    }
}
