/*
 * Maps EMV cardholder verification method codes to enum values, and those values to the payment
 * domain's AuthMethodEnum.
 */
package br.com.calnolio.selvetix.emv

import br.com.calnolio.payment.domain.enums.AuthMethodEnum

/**
 * EMV cardholder verification methods, by the low six bits of the CVM code (tag 9F34, byte 1).
 */
enum class CardholderVerificationMethod(val code: Int) {
    PLAINTEXT_PIN_BY_ICC(0x01),
    ENCIPHERED_PIN_ONLINE(0x02),
    PLAINTEXT_PIN_BY_ICC_AND_SIGNATURE(0x03),
    ENCIPHERED_PIN_BY_ICC(0x04),
    ENCIPHERED_PIN_BY_ICC_AND_SIGNATURE(0x05),
    SIGNATURE(0x1E),
    NO_CVM_PERFORMED(0x3F);

    companion object {
        /**
         * Masks the code with 0x3F, dropping the top two bits, so 0x42 matches
         * ENCIPHERED_PIN_ONLINE; any unlisted code falls back to NO_CVM_PERFORMED.
         */
        @JvmStatic
        fun getByCode(code: Int): CardholderVerificationMethod =
            values().firstOrNull { it.code == code and 0x3F } ?: NO_CVM_PERFORMED
    }
}

object AuthMethodEnumMapper {
    /**
     * A PIN checked by the card maps to OFFLINE, an online PIN to ONLINE, and a signature to
     * SIGNATURE; NO_CVM_PERFORMED falls to NONE.
     */
    fun convert(method: CardholderVerificationMethod): AuthMethodEnum = when (method) {
        CardholderVerificationMethod.ENCIPHERED_PIN_ONLINE -> AuthMethodEnum.ONLINE
        CardholderVerificationMethod.PLAINTEXT_PIN_BY_ICC, CardholderVerificationMethod.ENCIPHERED_PIN_BY_ICC,
        CardholderVerificationMethod.PLAINTEXT_PIN_BY_ICC_AND_SIGNATURE,
        CardholderVerificationMethod.ENCIPHERED_PIN_BY_ICC_AND_SIGNATURE -> AuthMethodEnum.OFFLINE
        CardholderVerificationMethod.SIGNATURE -> AuthMethodEnum.SIGNATURE
        else -> AuthMethodEnum.NONE
    }
}
