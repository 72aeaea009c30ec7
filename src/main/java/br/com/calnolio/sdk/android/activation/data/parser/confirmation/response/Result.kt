/*
 * Outcome of a confirmation response, either Error or Success, with no payload.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.response

sealed class Result {

    object Error : Result()
    object Success : Result()
}
