/*
 * Inputs for the merchant copy of a payment receipt. PaymentEstablishmentReceipt groups the card,
 * the PaymentEstablishmentCompany, the transaction, the device and date, the signature and reprint
 * flags, an optional logo and a contactless flag.
 */
package br.com.selvetix.receiptgenerator.model.payment.establishment

import android.graphics.Bitmap
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.model.payment.PaymentEstablishmentCompany
import java.util.Date

/**
 * Adds appLabel to the fields of the client card and has no balance.
 */
data class PaymentEstablishmentCard(
    val holderName: String?,
    val number: String?,
    val brand: String?,
    val cne: String?,
    val aid: String?,
    val appLabel: String?
)

/**
 * Matches PaymentClientTransaction field for field, but is its own type.
 */
data class PaymentEstablishmentTransaction(
    val authorizationCode: String?,
    val amount: Int,
    val typeOfTransaction: String,
    val wasApprovedWithPin: Boolean,
    val installmentText: String?,
    val installmentValue: Int?,
    val arqc: String?,
    val externalId: String?,
    val acquirerTransactionKey: String?
)

data class PaymentEstablishmentReceipt(
    val card: PaymentEstablishmentCard,
    val company: PaymentEstablishmentCompany,
    val transaction: PaymentEstablishmentTransaction,
    val device: Device,
    val date: Date,
    val isSignatureNeeded: Boolean,
    val isReprint: Boolean,
    val logo: Bitmap?,
    val isContactless: Boolean
)
