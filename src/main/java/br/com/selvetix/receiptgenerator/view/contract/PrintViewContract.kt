package br.com.selvetix.receiptgenerator.view.contract

import android.content.Context
import android.view.View
import br.com.selvetix.receiptgenerator.model.PrintTypeReceipt

/** Makes the views that print one receipt. */
interface PrintViewContract {
    /**
     * Returns a list because one receipt may need more than one view.
     */
    fun createView(context: Context, printTypeReceipt: PrintTypeReceipt): List<View>
}
