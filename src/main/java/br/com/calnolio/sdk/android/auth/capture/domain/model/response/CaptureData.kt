/*
 * Holds a capture outcome: a status plus an optional date and reference. The constructor is
 * internal, so code outside the module creates instances through Builder, whose mutable fields
 * start with the same defaults (APPROVED and nulls) and are passed to CaptureData by build().
 */
package br.com.calnolio.sdk.android.auth.capture.domain.model.response

import java.util.Date

data class CaptureData
internal constructor(
    val captureTransactionStatus: CaptureTransactionStatus = CaptureTransactionStatus.APPROVED,
    val transactionDateTime: Date? = null,
    val transactionReference: String? = null
) {
    class Builder {
        var captureTransactionStatus: CaptureTransactionStatus = CaptureTransactionStatus.APPROVED
        var transactionDateTime: Date? = null
        var transactionReference: String? = null

        fun build(): CaptureData {
            return CaptureData(
                captureTransactionStatus = captureTransactionStatus,
                transactionDateTime = transactionDateTime,
                transactionReference = transactionReference,
            )
        }
    }
}
