/*
 * Renders receipt layouts under Robolectric and reads their views back. RavSpotViewHelper builds a
 * spot receipt view from a SpotReceipt, and PrintConsolidatedReportView.setFields fills an
 * inflated consolidated report layout. The text and shown helpers fetch a view by id and throw if
 * the layout lacks it. An approved spot receipt must show the requested amount and receipt date,
 * while a denied one puts its status in the last-amount label and hides the amount. The report
 * case checks the counts, the money format, the device line and which groups stay visible.
 */
package br.com.selvetix.receiptgenerator.view

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.R
import br.com.selvetix.receiptgenerator.model.PrintTypeReceipt
import br.com.selvetix.receiptgenerator.model.common.Address
import br.com.selvetix.receiptgenerator.model.common.Company
import br.com.selvetix.receiptgenerator.model.rav.SpotReceipt
import br.com.selvetix.receiptgenerator.model.report.ConsolidatedReport
import br.com.selvetix.receiptgenerator.model.report.Period
import br.com.selvetix.receiptgenerator.model.report.ReportTypeEnum
import br.com.selvetix.receiptgenerator.view.rav.RavSpotViewHelper
import br.com.selvetix.receiptgenerator.view.report.PrintConsolidatedReportView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReceiptViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The !! turns a missing id into an immediate failure instead of a null text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility

    /**
     * The spot fields are passed in order; only the status differs between the two receipts built
     * below.
     */
    private fun spot(status: String) = SpotReceipt("Loja", "123456789", "05/03/2024", "12.345.678/0001-90", status,
        "R$ 100,00", "Taxa", "R$ 2,00", "Pedido feito", "R$ 98,00", "06/03/2024")

    @Test
    fun spotReceiptShowsTheRequestedAmountOnlyWhenApproved() {
        // createView returns a list, and single() fails unless the spot receipt yields exactly one
        // view.
        val approved = RavSpotViewHelper().createView(context, PrintTypeReceipt.RavSpotReceipt(spot("Aprovado"))).single()
        assertEquals("Loja", approved.text(R.id.hrEstablishmentName))
        assertEquals("R$ 98,00", approved.text(R.id.rmrsTxtRequestAmount))
        assertEquals(View.VISIBLE, approved.shown(R.id.rmrsTxtDateReceivement))

        val denied = RavSpotViewHelper().createView(context, PrintTypeReceipt.RavSpotReceipt(spot("Negado"))).single()
        assertEquals("Negado", denied.text(R.id.rmrsLblLastAmount))
        // A denied receipt hides the requested amount entirely instead of leaving it blank.
        assertEquals(View.GONE, denied.shown(R.id.rmrsTxtRequestAmount))
    }

    @Test
    fun consolidatedReportFillsTotalsAndHidesEmptyGroups() {
        val view = LayoutInflater.from(context).inflate(R.layout.receipt_manager_consolidated_report, null)
        val day = Date(1709647620000)
        PrintConsolidatedReportView.setFields(
            view, ReportTypeEnum.CONSOLIDATED,
            ConsolidatedReport(3.0, 1.0, 1050.0, 2000.0, 0.0, 0.0, 500.0, 3550.0),
            Period(day, day), Company("Loja", R.string.receipt_manager_report_checked_in, "x"), null, Device("SN1", "1.0.0"), null
        )
        // The approved count of 3.0 is written as the whole number "3".
        assertEquals("3", view.text(R.id.totalTransactionsApprovedTextView))
        assertEquals("R$ 10,50", view.text(R.id.valueDebitTextView))
        // Serial and version from Device("SN1", "1.0.0") are joined into one line.
        assertEquals("S/N SN1 • v1.0.0", view.text(R.id.serialAndVersionTextView))
        // Before layout, only the groups' own visibility is read: the wallet group is hidden and
        // the QR code group is shown.
        assertEquals(View.GONE, view.shown(R.id.walletGroup))
        assertEquals(View.VISIBLE, view.shown(R.id.qrCodeGroup))
        // Laid out for the printout, each group's section goes with it.
        view.measure(View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        // After measuring, the wallet value is hidden like walletGroup and the QR code value is
        // shown like qrCodeGroup.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(view.shown(R.id.valueWalletTextView), view.shown(R.id.valueQrCodeTextView)))
        // In this setup the address line ends up hidden.
        assertEquals(View.GONE, view.shown(R.id.addressTextView))
    }
}
