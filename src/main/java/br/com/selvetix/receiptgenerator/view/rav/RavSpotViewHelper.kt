/*
 * Builds the printable view for a RAV spot receipt. createView inflates the layout sized by
 * PrintViewHelper and hands it to setFields. setFields first lets verifyLastStatus reveal the rows
 * that only an approved request shows. It then copies the merchant header fields into the included
 * header layout and the status, amount, rate and message fields into the body.
 */
package br.com.selvetix.receiptgenerator.view.rav

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import br.com.selvetix.receiptgenerator.R
import br.com.selvetix.receiptgenerator.model.PrintTypeReceipt
import br.com.selvetix.receiptgenerator.model.rav.SpotReceipt
import br.com.selvetix.receiptgenerator.view.contract.PrintViewContract
import br.com.selvetix.receiptgenerator.view.helper.PrintViewHelper

class RavSpotViewHelper : PrintViewContract {


    override fun createView(context: Context, printTypeReceipt: PrintTypeReceipt): List<View> {
        val view = PrintViewHelper.inflateViewBaseOnMeasureSpec(context, R.layout.receipt_manager_rav_spot)
        // The cast assumes the caller only passes the RavSpotReceipt variant, and any other
        // PrintTypeReceipt throws ClassCastException here.
        setFields(view, (printTypeReceipt as PrintTypeReceipt.RavSpotReceipt).spotReceipt)
        return listOf(view)
    }

    fun setFields(view: View, spotReceipt: SpotReceipt) {

        // This only ever switches rows to VISIBLE and never hides them, so for a non-approved
        // receipt they keep the visibility the layout gives them.
        verifyLastStatus(view, spotReceipt)

        (view.findViewById<View>(R.id.rmrsHeaderRav).findViewById<AppCompatTextView>(R.id.hrEstablishmentName))
                .text = spotReceipt.merchantName
        (view.findViewById<View>(R.id.rmrsHeaderRav).findViewById<AppCompatTextView>(R.id.hrTxtStoneCode))
                .text = spotReceipt.stoneCode
        (view.findViewById<View>(R.id.rmrsHeaderRav).findViewById<AppCompatTextView>(R.id.hrTxtDate))
                .text = spotReceipt.dateRequest
        (view.findViewById<View>(R.id.rmrsHeaderRav).findViewById<AppCompatTextView>(R.id.hrTxtCnpj))
                .text = spotReceipt.taxIdentification
        // lastStatus is both the text of this label and the value verifyLastStatus compares, so
        // the label reads the same status that chose which rows appear.
        view.findViewById<AppCompatTextView>(R.id.rmrsLblLastAmount)
                .text = spotReceipt.lastStatus
        view.findViewById<AppCompatTextView>(R.id.rmrsTxtLastAmount)
                .text = spotReceipt.lastAmount
        view.findViewById<AppCompatTextView>(R.id.rmrsLblTax)
                .text = spotReceipt.rateLabel
        view.findViewById<AppCompatTextView>(R.id.rmrsTxtTax)
                .text = spotReceipt.rateAmount
        view.findViewById<AppCompatTextView>(R.id.rmrsMessage)
                .text = spotReceipt.messageRequest
    }

    private fun verifyLastStatus(view: View, spotReceipt: SpotReceipt) {
        // The comparison is exact and case-sensitive. For example, lastStatus "Aprovado" with
        // amountRequest "" skips this block but still shows the receivement date below.
        if (spotReceipt.lastStatus == "Aprovado" &&
                !spotReceipt.amountRequest.isNullOrEmpty()) {
            view.findViewById<AppCompatTextView>(R.id.rmrsLblRequestAmount).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.rmrsTxtRequestAmount).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.rmrsTxtRequestAmount)
                    .text = spotReceipt.amountRequest
        }
        // The receivement date depends only on the status, so an approved receipt shows it even
        // when dateReceivement is null or empty.
        if (spotReceipt.lastStatus == "Aprovado"){
            view.findViewById<AppCompatTextView>(R.id.rmrsLblDateReceivement).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.rmrsTxtDateReceivement).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.rmrsTxtDateReceivement)
                    .text = spotReceipt.dateReceivement
        }
    }
}
