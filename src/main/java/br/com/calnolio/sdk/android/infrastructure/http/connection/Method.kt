/*
 * Request verbs; RealConnection writes each constant's name as the HTTP request method.
 */
package br.com.calnolio.sdk.android.infrastructure.http.connection

enum class Method {
    GET,
    POST,
    PUT,
    DELETE
}
