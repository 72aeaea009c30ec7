/*
 * Picks the cardholder-verification strategy from the transaction's entry mode: chip and
 * contactless use the EMV CVM result, magnetic stripe and contactless magnetic use the service
 * code, QR code has its own, and any other mode throws.
 */
package stone.utils.card

import stone.application.enums.EntryMode
import stone.database.transaction.TransactionObject

class CardVerificationFactory {

    companion object {
        @JvmStatic
        fun getCardVerificationInstance(transactionObject: TransactionObject): CardHolderVerification {
            return when (transactionObject.entryMode) {
                EntryMode.CHIP_N_PIN,
                EntryMode.CONTACTLESS -> EmvCardHolderVerification(transactionObject)
                EntryMode.MAGNETIC_STRIPE,
                EntryMode.CONTACTLESS_MAG -> MagneticCardHolderVerification(transactionObject)
                EntryMode.QRCODE -> QrCodeVerification()
                else -> throw Exception("Error on build receipt: Entry mode is UNKNOWN!")
            }
        }
    }

}
