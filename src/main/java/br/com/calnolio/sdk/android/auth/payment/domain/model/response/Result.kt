/*
 * Models an authorization outcome. A sealed Result is either Success with PaymentData or Error
 * with reason text, so a when over it needs just those two branches. PaymentData is assembled
 * field by field through its Builder, and the Builder's defaults let build() succeed even if no
 * setter was called.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.response

import java.util.Date

/**
 * An authorization ends either with the payment data or with the acquirer's rejection.
 */
sealed class Result {
    data class Success(val paymentData: PaymentData) : Result()
    data class Error(val reason: String, val additionalInfo: String) : Result()
}

enum class AuthTransactionStatus { APPROVED, DECLINED, TECHNICAL_ERROR, NO_RSPN_TAG }

data class PaymentData(
    val amount: String,
    val cardBrandName: String,
    val acquirerTransactionKey: String,
    val authorizationCode: String?,
    val iccRelatedData: String?,
    val delayedCapture: Boolean,
    val transactionDateTime: Date?,
    val transactionReference: String?,
    val authTransactionStatus: AuthTransactionStatus,
    val message: String?,
    val reason: String,
    val accountBalance: String,
    val qualifier: String?
) {
    /**
     * Each setter returns this builder through apply, so calls chain, e.g.
     * Builder().setAmount(a).setReason(r).build().
     */
    class Builder {
        private var amount = ""
        private var cardBrandName = ""
        private var acquirerTransactionKey = ""
        private var authorizationCode: String? = null
        private var iccRelatedData: String? = null
        private var delayedCapture = false
        private var transactionDateTime: Date? = null
        private var transactionReference: String? = null
        /**
         * A builder never given a status yields NO_RSPN_TAG, so an unset status never reads as an
         * approval or a decline.
         */
        private var authTransactionStatus = AuthTransactionStatus.NO_RSPN_TAG
        private var message: String? = null
        private var reason = ""
        private var accountBalance = ""
        private var qualifier: String? = null

        fun setAmount(value: String) = apply { amount = value }
        fun setCardBrandName(value: String) = apply { cardBrandName = value }
        fun setAcquirerTransactionKey(value: String) = apply { acquirerTransactionKey = value }
        fun setAuthorizationCode(value: String?) = apply { authorizationCode = value }
        fun setIccRelatedData(value: String?) = apply { iccRelatedData = value }
        fun setDelayedCapture(value: Boolean) = apply { delayedCapture = value }
        fun setTransactionDateTime(value: Date?) = apply { transactionDateTime = value }
        fun setTransactionReference(value: String?) = apply { transactionReference = value }
        fun setAuthTransactionStatus(value: AuthTransactionStatus) = apply { authTransactionStatus = value }
        fun setMessage(value: String?) = apply { message = value }
        fun setReason(value: String) = apply { reason = value }
        fun setAccountBalance(value: String) = apply { accountBalance = value }
        fun setQualifier(value: String?) = apply { qualifier = value }

        /**
         * Arguments are positional, in the constructor's order. Most of them are Strings, so
         * swapping two would still compile. Each call makes a fresh PaymentData from the current
         * field values.
         */
        fun build() = PaymentData(
            amount, cardBrandName, acquirerTransactionKey, authorizationCode, iccRelatedData,
            delayedCapture, transactionDateTime, transactionReference, authTransactionStatus,
            message, reason, accountBalance, qualifier
        )
    }
}
