package br.com.calnolio.sdk.android.infrastructure.http.request

/**
 * Request status.
 *
 * @see [br.com.calnolio.sdk.android.infrastructure.http.request.Request]
 */
enum class Status {
    /**
     * The request was just built, it wasn't sent yet.
     */
    UNINITIALIZED,

    /**
     * The request is currently being sent.
     */
    SENDING,

    /**
     * The request was sent, but its response not received yet.
     */
    SENT,

    /**
     * The response was received.
     */
    RECEIVED,

    /**
     * An error occurred sending the request or receiving its response.
     */
    ERROR
}
