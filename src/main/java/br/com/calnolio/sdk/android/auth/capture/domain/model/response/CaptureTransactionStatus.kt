package br.com.calnolio.sdk.android.auth.capture.domain.model.response

/**
 * Lists the four statuses a capture result can report.
 */
enum class CaptureTransactionStatus {
    APPROVED,
    DECLINED,
    TECHNICAL_ERROR,
    NO_RSPN_TAG
}
