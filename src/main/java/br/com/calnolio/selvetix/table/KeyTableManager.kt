package br.com.calnolio.selvetix.table

import android.content.Context
import br.com.calnolio.pay.core.PaymentProvider

/**
 * Loads the EMV key tables (AIDs and CAPKs) into the terminal before a card is read. The SDK ships
 * no tables of its own: the terminal keeps the ones it was installed with, so there is nothing to
 * load here.
 */
object KeyTableManager {
    /**
     * JvmStatic lets Java call it without INSTANCE.
     */
    @JvmStatic
    fun loadTableIfNeeded(context: Context, paymentProvider: PaymentProvider) = Unit
}
