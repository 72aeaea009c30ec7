/*
 * Lifecycle states of a connection; RealConnection changes them in connect and disconnect.
 */
package br.com.calnolio.sdk.android.infrastructure.http.connection

enum class Status {
    IDLE,
    CLOSED,
    CONNECTING,
    CONNECTED,
    ERROR
}
