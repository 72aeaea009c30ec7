/*
 * Decodes the verification method once, at construction, from the first byte of the transaction's
 * CVM hex string, and answers the PIN and signature questions from that stored value.
 */
package stone.utils.card

import stone.application.enums.CardholderVerificationMethod
import stone.database.transaction.TransactionObject

class EmvCardHolderVerification(transactionObject: TransactionObject) : CardHolderVerification {

    val cvm: CardholderVerificationMethod = checkCvmResults(transactionObject.cvm)

    private fun checkCvmResults(cvm: String?): CardholderVerificationMethod {
        if (cvm != null) {
            // A null CVM or a first byte that isn't hex falls back to NoCvmRequired, but a string
            // shorter than two characters makes substring throw.
            val cvmHex = cvm.substring(0, 2).toIntOrNull(16)
            if (cvmHex != null) {
                // Masking keeps the low six bits, so first bytes 0x42 and 0x02 both give code 2.
                return CardholderVerificationMethod.getByCode(cvmHex and 0x3F)
            }
        }
        return CardholderVerificationMethod.NoCvmRequired
    }

    override fun wasApprovedWithPin(): Boolean =
            when (cvm) {
                CardholderVerificationMethod.EncryptedPinOnline,
                CardholderVerificationMethod.EncryptedPinByIcc,
                CardholderVerificationMethod.PlainPinByIcc -> true
                else -> false
            }

    override fun isSignatureNeeded(): Boolean =
            when (cvm) {
                CardholderVerificationMethod.Signature,
                CardholderVerificationMethod.PlainPinByIccPlusSignature,
                CardholderVerificationMethod.EncryptedPinByIccPlusSignature -> true
                else -> false
            }
}
