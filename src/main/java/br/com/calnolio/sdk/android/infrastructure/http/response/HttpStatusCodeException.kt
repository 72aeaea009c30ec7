/*
 * Exception that reports an unexpected HTTP status code in its message.
 */
package br.com.calnolio.sdk.android.infrastructure.http.response

internal data class HttpStatusCodeException(val code: Int) : Exception(
    "HTTP Response Status Code differ from expected 2xx, was $code"
)
