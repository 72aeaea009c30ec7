/*
 * Wraps the host's decision for the card's finish step and derives the numeric flags and lengths
 * that step takes. The builder collects the same four values for Java callers.
 */
package br.com.calnolio.payment.domain.datamodel

import br.com.calnolio.payment.domain.utils.Utils

/**
 * The host's answer as the card gets it in finish-chip.
 */
class PaymentOnlineResult(
    val onlineResult: OnlineResultEnum?,
    val resultCode: String?,
    val authorizationCode: String?,
    issuerScripts: String?
) {
    enum class OnlineResultEnum { APPROVED, DENIED, FAILED }

    /**
     * Null scripts become an empty string, so byte55Len is 0 instead of failing.
     */
    val issuerScripts: String = issuerScripts ?: ""
    /**
     * This is 1 only for FAILED, while DENIED and null give 0. emitterType, by contrast, gives 1
     * for everything but APPROVED.
     */
    val hostCommunicationStatus: Int get() = if (onlineResult == OnlineResultEnum.FAILED) 1 else 0
    val emitterType: Int get() = if (onlineResult == OnlineResultEnum.APPROVED) 0 else 1
    val authorizationResponseCode: String get() = String(Utils.handleAuthorizationCode(this))
    /**
     * Counts hex characters as bytes, so 20 hex characters give 10.
     */
    val byte55Len: Int get() = issuerScripts.length / 2
    val rufLen: Int get() = 0

    class PaymentOnlineResultBuilder {
        var onlineResult: OnlineResultEnum? = null
            private set
        private var resultCode: String? = null
        private var authorizationCode: String? = null
        private var issuerScripts: String? = null
        fun onlineResult(value: OnlineResultEnum?) = apply { onlineResult = value }
        fun resultCode(value: String?) = apply { resultCode = value }
        fun authorizationCode(value: String?) = apply { authorizationCode = value }
        fun issuerScripts(value: String?) = apply { issuerScripts = value }
        fun cardPan(value: String?) = this
        fun cardHolderName(value: String?) = this
        fun build() = PaymentOnlineResult(onlineResult, resultCode, authorizationCode, issuerScripts)
    }

    companion object {
        @JvmStatic
        fun builder() = PaymentOnlineResultBuilder()
    }
}
