/*
 * Read-only view of a received response's status code, bytes, text and success flag.
 */
package br.com.calnolio.sdk.android.infrastructure.http.response

/**
 * A received http response.
 */
interface Response {
    val status: Int
    val content: ByteArray
    val contentString: String
    val isSuccessful: Boolean
}
