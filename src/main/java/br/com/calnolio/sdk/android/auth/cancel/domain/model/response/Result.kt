package br.com.calnolio.sdk.android.auth.cancel.domain.model.response

import java.util.Date

/**
 * A cancellation ends either with the acquirer's answer or with its rejection.
 */
sealed class Result {
    data class Success(val cancelData: CancelData) : Result()
    /**
     * Reason and info are empty when the rejection lacks them.
     */
    data class Error(val reason: String, val additionalInfo: String) : Result()
}

/**
 * Date and reference are null when the response has none.
 */
data class CancelData(
    val cancelTransactionStatus: CancelTransactionStatus,
    val responseReason: String,
    val transactionDateTime: Date?,
    val transactionReference: String?
)

enum class CancelTransactionStatus { APPROVED, DECLINED, TECHNICAL_ERROR, NO_RSPN_TAG }
