package br.com.calnolio.sdk.android.infrastructure.http.request

/**
 * Raw content of a request body.
 */
abstract class Body {
    /**
     * The content starts as an empty array and is never null.
     */
    var content: ByteArray = ByteArray(0)
}
