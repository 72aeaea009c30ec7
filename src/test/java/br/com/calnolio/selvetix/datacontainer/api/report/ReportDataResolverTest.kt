/*
 * Saves transactions through the data container API and checks the report queries over them. The
 * first test totals a mix of sales into a ConsolidatedReport, fills the printed report layout, and
 * renders it to a bitmap. The second test checks per-brand QR code totals, with cancelled sales
 * kept apart. Data enters only through saveTransaction and one saveInvoice, so filtering by
 * period, stone code, status, entry mode and type is left entirely to the queries.
 */
package br.com.calnolio.selvetix.datacontainer.api.report

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import br.com.calnolio.selvetix.datacontainer.api.invoice.Customer
import br.com.calnolio.selvetix.datacontainer.api.invoice.Invoice
import br.com.calnolio.selvetix.datacontainer.api.invoice.resolver.InvoiceDataResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager
import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import br.com.calnolio.selvetix.datacontainer.api.transaction.CardHolder
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstalmentType
import br.com.calnolio.selvetix.datacontainer.api.transaction.PaymentBusinessModel
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType.CREDIT
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType.DEBIT
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType.INSTANT_PAYMENT
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType.VOUCHER
import br.com.calnolio.selvetix.datacontainer.api.transaction.VoucherType
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.R
import br.com.selvetix.receiptgenerator.model.common.Company
import br.com.selvetix.receiptgenerator.model.report.ConsolidatedReport
import br.com.selvetix.receiptgenerator.model.report.Period
import br.com.selvetix.receiptgenerator.model.report.ReportTypeEnum
import br.com.selvetix.receiptgenerator.view.report.PrintConsolidatedReportView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stone.providers.colours

/**
 * NATIVE graphics mode makes Robolectric rasterize views for real, which the bitmap drawn at the
 * end of the first test depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportDataResolverTest {
    /**
     * This is a fixed instant in milliseconds. start and end lie one hour (3,600,000 ms) before
     * and after it, so sales dated day fall inside the window and a sale at end + 1 falls outside.
     */
    private val day = Date(1_700_000_000_000)
    private val start = Date(day.time - 3_600_000)
    private val end = Date(day.time + 3_600_000)

    /**
     * Only the arguments vary between sales. Brand 2 gets one brand name and any other id gets the
     * other, so id and name always agree. Amounts are cents as strings; 1050 prints as R$ 10,50.
     */
    private fun sale(amount: String, type: TransactionType, status: Status = Status.APPROVED, stoneCode: String = "123",
                     entryMode: Card.EntryMode = Card.EntryMode.ICC, date: Date = day, brand: Int = 2) = TransactionCommand(
        amount = amount, itk = "itk", emailSent = "", isCapture = true, pinpadUsed = "PAX-1", instalmentCount = 0,
        instalmentType = InstalmentType.NONE, arqc = "AB", date = date, transactionReference = "ref",
        paymentBusinessModel = PaymentBusinessModel.FULL_ACQUIRER, qrCode = "",
        card = Card("5555", "A0000000041010", "MASTER", "", "PIN", "", CardHolder(""), "JOSE", type,
            VoucherType.None, entryMode, "201", if (brand == 2) "Mastercard" else "Visa", brand),
        transactionStatus = status, stoneCode = stoneCode, subMerchantRegisteredIdentifier = "", listOfQualifiers = ""
    )

    @Test
    fun consolidatedReportOfTheStoredTransactionsIsPrinted() {
        val context = installDataContainer()
        val apis = ApiProvider(context)
        // The stone code 999 sale and the sale one millisecond after end are outside every query
        // below. The CANCELLED 500 counts only as cancelled, and the DENIED 400 is dropped by the
        // status filter.
        listOf(
            sale("1050", CREDIT), sale("2000", DEBIT), sale("500", CREDIT, Status.CANCELLED), sale("400", DEBIT, Status.DENIED),
            sale("700", DEBIT, entryMode = Card.EntryMode.QR_CODE), sale("9999", CREDIT, stoneCode = "999"),
            sale("8888", CREDIT, date = Date(end.time + 1))
        ).forEach { apis.transactionApi.saveTransaction(it) }
        // saveTransaction returns the new row id. The invoice below references this instant
        // payment by that id, converted to Int.
        val pix = apis.transactionApi.saveTransaction(sale("300", INSTANT_PAYMENT, entryMode = Card.EntryMode.QR_CODE))
        InvoiceDataResolver(ContentProviderResolver(context.packageName, PackageManager(context.packageManager), context.contentResolver))
            .saveInvoice(Invoice("order-1", pix.toInt(), "PIX", "300", 986, "w1", "Wallet", day, day, null, Customer("Ana", "77", "w1", "Wallet")))

        val report = apis.reportApi
        // Only APPROVED and CANCELLED rows are requested, so the DENIED 400 never reaches any
        // count or sum.
        val detailed = report.generateReportDetailedData(start, end, "123", listOf(Status.APPROVED, Status.CANCELLED))
        // approvedValueBrand leaves out the cancelled 500: credit sums to 1050, and debit sums to
        // 2000 + 700 = 2700.
        fun amount(type: TransactionType) = detailed.filter { it.transactionType == type }.sumOf { it.approvedValueBrand }.toDouble()
        // Traced from the sales: 4 approved (1050, 2000, 700, 300) and 1 cancelled. Credit is 1050
        // and debit is 2700. The wallet summary gives 300 and the QR code debit summary gives 700.
        // The total is 1050 + 2700 + 300 = 4050.
        val consolidated = ConsolidatedReport(
            detailed.sumOf { it.approvedTransactionsNumber }.toDouble(), detailed.sumOf { it.cancelledTransactionsNumber }.toDouble(),
            amount(DEBIT), amount(CREDIT), amount(VOUCHER), report.getSummaryWalletQuery(start, end, "123")!!.approvedValue.toDouble(),
            report.getSummaryQrCodeQuery(start, end, "123", DEBIT)!!.approvedValue.toDouble(), detailed.sumOf { it.approvedValueBrand }.toDouble()
        )
        // The null parent is enough here, because the view is measured and laid out by hand before
        // drawing.
        val view = LayoutInflater.from(context).inflate(R.layout.receipt_manager_consolidated_report, null)
        PrintConsolidatedReportView.setFields(view, ReportTypeEnum.CONSOLIDATED, consolidated, Period(start, end),
            Company("Loja", R.string.receipt_manager_report_checked_in, "x"), null, Device("SN1", "1.0.0"), null)

        fun text(id: Int) = view.findViewById<TextView>(id)!!.text.toString()
        assertEquals(listOf("4", "1"), listOf(text(R.id.totalTransactionsApprovedTextView), text(R.id.totalTransactionsCanceledTextView)))
        // setFields shows cents as reais with a comma: 2700 becomes R$ 27,00 and 4050 becomes R$
        // 40,50.
        assertEquals(
            listOf("R$ 10,50", "R$ 27,00", "R$ 3,00", "R$ 7,00", "R$ 40,50"),
            listOf(R.id.valueCreditTextView, R.id.valueDebitTextView, R.id.valueWalletTextView, R.id.valueQrCodeTextView, R.id.totalValueTextView).map(::text)
        )
        // The width is exactly 384 pixels and the height is unconstrained, so the view takes its
        // natural height; layout fixes that size before the draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // The bitmap is sized from the measured view and drawn through a Canvas, so its colours
        // come only from what the report view painted.
        val printout = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        assertTrue(printout.colours() > 1)
    }

    @Test
    fun qrCodeTotalsArePerBrandWithCancelledApart() {
        val apis = ApiProvider(installDataContainer())
        // Every sale is switched to QR_CODE entry by copying its card, because in the first test
        // only the QR code debit sale of 700 reached the QR code totals.
        listOf(
            sale("700", DEBIT, brand = 2), sale("200", DEBIT, Status.CANCELLED, brand = 2), sale("100", DEBIT, brand = 1),
            sale("50", CREDIT, brand = 1), sale("80", DEBIT, brand = 1)
        ).forEach { apis.transactionApi.saveTransaction(it.copy(card = it.card.copy(entryMode = Card.EntryMode.QR_CODE))) }

        // For brand 1: total 100 + 80 = 180, all of it approved in 2 sales, nothing cancelled; the
        // 50 credit sale is excluded by the DEBIT filter. For brand 2: total 700 + 200 = 900, with
        // 700 approved in 1 sale and 200 cancelled in 1 sale.
        assertEquals(
            listOf(ReportQrCodeQuery(180, 180, 2, 0, 0, 1, "Visa"), ReportQrCodeQuery(900, 700, 1, 200, 1, 2, "Mastercard")),
            apis.reportApi.getReportQrCodeQuery(start, end, "123", DEBIT)!!.sortedBy { it.brandId }
        )
        // A stone code with no rows gives an empty list rather than null, and the summary query
        // returns a default-constructed ReportSummaryQrCodeAidQuery.
        assertEquals(emptyList<ReportQrCodeQuery>(), apis.reportApi.getReportQrCodeQuery(start, end, "999", DEBIT))
        assertEquals(ReportSummaryQrCodeAidQuery(), apis.reportApi.getSummaryQrCodeQuery(start, end, "999", DEBIT))
    }
}
