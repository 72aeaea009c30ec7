/*
 * Wraps each receipt model in a subtype of one sealed class. A printer can then branch over every
 * kind with an exhaustive when.
 */
package br.com.selvetix.receiptgenerator.model

import br.com.selvetix.receiptgenerator.model.cancel.client.CancelClientReceipt
import br.com.selvetix.receiptgenerator.model.cancel.establishment.CancelEstablishmentReceipt
import br.com.selvetix.receiptgenerator.model.payment.client.PaymentClientReceipt
import br.com.selvetix.receiptgenerator.model.payment.establishment.PaymentEstablishmentReceipt
import br.com.selvetix.receiptgenerator.model.rav.SpotReceipt

/**
 * A receipt to print, by kind.
 */
sealed class PrintTypeReceipt {
    /**
     * Each subtype holds one receipt model. Equality and copy follow the wrapped receipt.
     */
    data class PaymentEstablishmentPrintReceipt(val receipt: PaymentEstablishmentReceipt) : PrintTypeReceipt()
    data class PaymentClientPrintReceipt(val receipt: PaymentClientReceipt) : PrintTypeReceipt()
    data class CancelEstablishmentPrintReceipt(val receipt: CancelEstablishmentReceipt) : PrintTypeReceipt()
    data class CancelClientPrintReceipt(val receipt: CancelClientReceipt) : PrintTypeReceipt()
    /**
     * This subtype's property is named spotReceipt, unlike the receipt property of the other four.
     */
    data class RavSpotReceipt(val spotReceipt: SpotReceipt) : PrintTypeReceipt()
}
