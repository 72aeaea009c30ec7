package br.com.calnolio.sdk.android.auth.cancel.domain.model.events

/**
 * The analytics transport's code type, under this package's name.
 */
typealias ConnectivityErrorCode = br.com.calnolio.sdk.android.commons.analytics.transport.ConnectivityErrorCode

/**
 * A failed connection or send, as reported: when, which code, and what happened.
 */
data class ErrorEvent(val timestamp: Long, val errorCode: String, val errorDescription: String)
