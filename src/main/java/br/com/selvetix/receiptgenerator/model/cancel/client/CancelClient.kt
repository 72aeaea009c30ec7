/*
 * Holds the data printed on the cardholder's cancellation receipt: card, company, transaction,
 * device and date, with an optional message and logo.
 */
package br.com.selvetix.receiptgenerator.model.cancel.client

import android.graphics.Bitmap
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.model.common.ClientCard
import br.com.selvetix.receiptgenerator.model.common.ClientCompany
import java.util.Date

data class CancelClientTransaction(
    val authorizationCode: String?,
    val amount: Int,
    val typeOfTransaction: String,
    val externalId: String?,
    val acquirerTransactionKey: String?
)

/**
 * Unlike the establishment copy, it carries a message and no AID or ARQC.
 */
data class CancelClientReceipt(
    val card: ClientCard,
    val company: ClientCompany,
    val transaction: CancelClientTransaction,
    val message: String?,
    val device: Device,
    val date: Date,
    val logo: Bitmap?
)
