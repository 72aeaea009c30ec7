/*
 * Holds the data printed on the establishment's cancellation receipt: card, company, transaction,
 * device, date, and an optional logo, AID and ARQC.
 */
package br.com.selvetix.receiptgenerator.model.cancel.establishment

import android.graphics.Bitmap
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.model.common.Card
import br.com.selvetix.receiptgenerator.model.common.EstablishmentCompany
import java.util.Date

/**
 * Same fields as CancelClientTransaction but a separate type, so one receipt's transaction cannot
 * be passed to the other.
 */
data class CancelEstablishmentTransaction(
    val authorizationCode: String?,
    val amount: Int,
    val typeOfTransaction: String,
    val externalId: String?,
    val acquirerTransactionKey: String?
)

/**
 * aid and arqc are nullable, so the receipt can be built without them.
 */
data class CancelEstablishmentReceipt(
    val card: Card,
    val company: EstablishmentCompany,
    val transaction: CancelEstablishmentTransaction,
    val device: Device,
    val date: Date,
    val logo: Bitmap?,
    val aid: String?,
    val arqc: String?
)
