/*
 * Works out PIN and signature needs for stripe reads from the service code's third digit and
 * whether a CVV was captured.
 */
package stone.utils.card

import stone.database.transaction.TransactionObject

class MagneticCardHolderVerification(transactionObject: TransactionObject) : CardHolderVerification {
    /**
     * The fallback has a third character, so needPassword doesn't throw on a missing code; its 'K'
     * counts as no PIN.
     */
    private val serviceCode = transactionObject.serviceCode ?: "UNKNOWN"
    private val cvv = transactionObject.cvv ?: ""

    override fun wasApprovedWithPin(): Boolean = needPassword()

    override fun isSignatureNeeded(): Boolean = !wasApprovedWithPin() && cvv.isEmpty()

    fun needPassword(): Boolean {
        return when (serviceCode[2]) {
            '0',
            '3',
            '5',
            '6',
            '7' -> true
            else -> false
        }
    }
}
