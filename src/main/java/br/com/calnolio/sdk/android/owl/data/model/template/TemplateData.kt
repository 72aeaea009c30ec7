/*
 * Wraps domain receipt and report data as Gson-serialized payloads for dynamic e-mail templates.
 */
package br.com.calnolio.sdk.android.owl.data.model.template

import br.com.calnolio.sdk.android.owl.data.model.DynamicTemplateData
import br.com.calnolio.sdk.android.owl.domain.model.ReceiptData
import br.com.calnolio.sdk.android.owl.domain.model.report.ReportData
import com.google.gson.annotations.SerializedName

internal data class ReceiptDynamicTemplateData(
    @SerializedName("receipt") val receipt: ReceiptData,
    @SerializedName("transaction_value") var transactionValue: String,
    @SerializedName("transaction_detail_value") var transactionDetailValue: String
) : DynamicTemplateData {
    companion object {
        /**
         * Copies both values out of receiptData, so the template reads them at the top level as
         * "transaction_value" and "transaction_detail_value"; reassigning these vars later leaves
         * receiptData untouched.
         */
        fun fromDomainReceiptData(receiptData: ReceiptData) = ReceiptDynamicTemplateData(
            receiptData, receiptData.transactionValue, receiptData.transactionDetailValue
        )
    }
}

internal data class ReportDynamicTemplateData(@SerializedName("report") val report: ReportData) :
    DynamicTemplateData {
    companion object {
        fun fromDomainReportData(reportData: ReportData) = ReportDynamicTemplateData(reportData)
    }
}
