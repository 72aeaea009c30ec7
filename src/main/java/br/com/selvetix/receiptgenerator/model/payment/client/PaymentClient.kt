/*
 * Inputs for the client copy of a payment receipt. PaymentClientReceipt joins the card and company
 * from PaymentCommon with a PaymentClientTransaction, the device and date, the signature and
 * reprint flags and an optional logo.
 */
package br.com.selvetix.receiptgenerator.model.payment.client

import android.graphics.Bitmap
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.model.payment.PaymentClientCard
import br.com.selvetix.receiptgenerator.model.payment.PaymentClientCompany
import java.util.Date

/**
 * Has the same fields as PaymentEstablishmentTransaction; only the type is different.
 */
data class PaymentClientTransaction(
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

/**
 * Unlike the establishment receipt, it carries a free-text message and has no contactless flag.
 */
data class PaymentClientReceipt(
    val card: PaymentClientCard,
    val company: PaymentClientCompany,
    val transaction: PaymentClientTransaction,
    val message: String?,
    val device: Device,
    val date: Date,
    val isSignatureNeeded: Boolean,
    val isReprint: Boolean,
    val logo: Bitmap?
)
