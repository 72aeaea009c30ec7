package br.com.calnolio.sdk.android.commons.analytics.transport

/**
 * Begin and end of an event, in milliseconds.
 */
data class Time(var begin: Long = 0, var end: Long = 0)

/**
 * An event with its timing and the error that ended it, if any.
 */
interface TimeableEvent {
    /**
     * Time is mutable, so begin and end are filled in place as the event runs.
     */
    val time: Time
    var error: Throwable?
}

/**
 * Error reported for a failed event: when it ended, its ConnectivityErrorCode code and a message.
 */
data class ErrorEvent(val unixTimeStamp: Long, val statusCode: String, val message: String)
