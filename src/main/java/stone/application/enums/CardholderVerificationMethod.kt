package stone.application.enums

/**
 * EMV cardholder verification methods, by the code in the lower six bits of the CVM result.
 */
enum class CardholderVerificationMethod(val code: Int) {
    /**
     * Each code fits in six bits. For example, Signature is 0x1E, which is 30.
     */
    PlainPinByIcc(0x01),
    EncryptedPinOnline(0x02),
    PlainPinByIccPlusSignature(0x03),
    EncryptedPinByIcc(0x04),
    EncryptedPinByIccPlusSignature(0x05),
    Signature(0x1E),
    NoCvmRequired(0x1F);

    /**
     * The code is compared whole, so clear the upper two bits first. For example, 0x41 matches
     * nothing and yields NoCvmRequired.
     */
    companion object {
        /** A code that names no method here is taken as no verification. */
        @JvmStatic
        fun getByCode(code: Int): CardholderVerificationMethod =
            values().firstOrNull { it.code == code } ?: NoCvmRequired
    }
}
