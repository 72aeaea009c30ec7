package br.com.calnolio.sdk.android.auth.capture.domain.model.response

/**
 * A capture outcome is either Success with CaptureData, or Error with two strings.
 */
sealed class Result {
    data class Success(val captureData: CaptureData) : Result()
    data class Error(val reason: String, val additionalInfo: String) : Result()
}
