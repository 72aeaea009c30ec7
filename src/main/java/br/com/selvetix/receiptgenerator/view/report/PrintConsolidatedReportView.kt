/*
 * Fills an inflated consolidated report layout in one setFields pass. That pass covers the company
 * header, an optional address, the tax id, the device serial and version, an optional logo, the
 * report title and the period start and end. When a ConsolidatedReport is given, it also fills the
 * transaction counts and per-method totals. The private helpers toggle ConstraintLayout groups and
 * format a date into separate date and time arguments for a string resource.
 */
package br.com.selvetix.receiptgenerator.view.report

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import br.com.selvetix.receiptgenerator.R
import br.com.selvetix.receiptgenerator.helper.DateHelper
import br.com.selvetix.receiptgenerator.helper.parseCentsToReal
import br.com.selvetix.receiptgenerator.model.common.Address
import br.com.selvetix.receiptgenerator.model.common.Company
import br.com.selvetix.receiptgenerator.model.report.ConsolidatedReport
import br.com.selvetix.receiptgenerator.model.report.Period
import br.com.selvetix.receiptgenerator.model.report.ReportTypeEnum
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import java.util.Date

object PrintConsolidatedReportView{

    fun setFields(
            view: View,
            type: ReportTypeEnum,
            consolidatedReport: ConsolidatedReport?,
            period: Period,
            company: Company,
            address: Address?,
            device: Device,
            logo: Bitmap?
    ) {

        val companyNameTextView: TextView = view.findViewById(R.id.companyNameTextView)
        val addressTextView: TextView = view.findViewById(R.id.addressTextView)

        val checkedTextView: TextView = view.findViewById(R.id.checkedTextView)

        val companyTaxIdTextView: TextView = view.findViewById(R.id.companyTaxIdTextView)

        val serialAndVersionTextView: TextView = view.findViewById(R.id.serialAndVersionTextView)
        val reportTypeTextView: TextView = view.findViewById(R.id.reportTypeTextView)
        val initialDateTextView: TextView = view.findViewById(R.id.initialDateTextView)
        val finalDateTextView: TextView = view.findViewById(R.id.finalDateTextView)

        companyNameTextView.text = company.name
        checkedTextView.text = view.context.getString(
                R.string.receipt_manager_report_checked_in,
                DateHelper.formatDateToString(Date(), "dd/MM/yyyy \u2022 HH:mm")
        )

        address?.let {
            addressTextView.text = view.context.getString(
                    R.string.receipt_manager_address,
                    it.street,
                    it.number,
                    it.city,
                    it.state
            )

        } ?: run {
            // GONE rather than INVISIBLE, so a missing address leaves no empty line in the
            // printout.
            addressTextView.visibility = View.GONE
        }

        // The format resource comes from the Company object, so the label around the tax number
        // can differ per company.
        companyTaxIdTextView.text =
                view.context.getString(
                        company.stringResourceToTaxIdentificationNumber,
                        company.taxIdentificationNumber
                )

        serialAndVersionTextView.text = view.context.getString(
                R.string.receipt_manager_serial_with_version,
                device.serial,
                device.version
        )

        // With no logo, the image view keeps whatever the layout gives it.
        logo?.let {
            val orgImageView: ImageView = view.findViewById(R.id.orgLogoImageView)
            orgImageView.setImageBitmap(it)
        }

        reportTypeTextView.text = type.title

        val datePeriodInitial = getDatePeriodFormatted(
                R.string.receipt_manager_report_initial_date,
                period.initial,
                view.context
        )
        initialDateTextView.text = datePeriodInitial

        val datePeriodFinal = getDatePeriodFormatted(
                R.string.receipt_manager_report_final_date,
                period.final,
                view.context
        )
        finalDateTextView.text = datePeriodFinal

        // When the report is null, every count, amount and group below keeps its layout default.
        consolidatedReport?.let {


            val qrCodeGroup: Group = view.findViewById(R.id.qrCodeGroup)
            // A Group applies one visibility to all of its referenced views, so the whole QR row
            // is shown only for a positive total. For example, totalAmountQrCode 0 gives GONE, and
            // 1500 gives VISIBLE.
            qrCodeGroup.visible(
                    it.totalAmountQrCode > 0
            )

            val walletGroup: Group = view.findViewById(R.id.walletGroup)
            walletGroup.visible(
                    it.totalAmountWallet > 0
            )

            val totalTransactionsApprovedTextView: TextView =
                    view.findViewById(R.id.totalTransactionsApprovedTextView)

            // The count is converted with toInt before toString, so the printed text is the Int
            // form of the stored number.
            totalTransactionsApprovedTextView.text =
                    it.totalNumberApprovedTransactions.toInt().toString()

            val totalTransactionsCanceledTextView: TextView =
                    view.findViewById(R.id.totalTransactionsCanceledTextView)

            totalTransactionsCanceledTextView.text =
                    it.totalNumberCancelledTransactions.toInt().toString()

            val valueDebitTextView: TextView = view.findViewById(R.id.valueDebitTextView)

            // Each payment method total, and the grand total below, is formatted through
            // parseCentsToReal. The printed total is read from totalAmount and is not summed from
            // the lines here.
            valueDebitTextView.text =
                    it.totalAmountDebit.parseCentsToReal()

            val valueCreditTextView: TextView = view.findViewById(R.id.valueCreditTextView)

            valueCreditTextView.text =
                    it.totalAmountCredit.parseCentsToReal()

            val valueVoucherTextView: TextView = view.findViewById(R.id.valueVoucherTextView)

            valueVoucherTextView.text =
                    it.totalAmountVoucher.parseCentsToReal()

            val valueWalletTextView: TextView = view.findViewById(R.id.valueWalletTextView)

            valueWalletTextView.text =
                    it.totalAmountWallet.parseCentsToReal()

            val valueQrCodeTextView: TextView = view.findViewById(R.id.valueQrCodeTextView)

            valueQrCodeTextView.text =
                    it.totalAmountQrCode.parseCentsToReal()

            val totalValueTextView: TextView = view.findViewById(R.id.totalValueTextView)

            totalValueTextView.text =
                    it.totalAmount.parseCentsToReal()
        }

    }

    private fun View.isVisible(): Boolean = visibility == View.VISIBLE

    /**
     * true maps to VISIBLE, and false to GONE so the hidden row takes no space.
     */
    private fun View.visible(value: Boolean) {
        if (value) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    /**
     * The same Date is formatted twice, once as dd/MM/yyyy and once as HH:mm. The two strings fill
     * the resource's first and second placeholders, for example a time part of "09:05".
     */
    private fun getDatePeriodFormatted(stringRes: Int, date: Date, context: Context): String {

        return context.getString(stringRes,
                DateHelper.formatDateToString(date, "dd/MM/yyyy"),
                DateHelper.formatDateToString(date, "HH:mm")
        )
    }
}
