/*
 * Builds the JSON body for a SendGrid dynamic-template mail send, which Gson serializes using
 * template_id as the wire name. Both companion factories take the sender and recipients from a
 * ShippingConfig and turn either a receipt or a report into template data. All recipients go into
 * a single Personalizations entry. Only the receipt path reformats money values and can add an
 * attachment.
 */
package br.com.calnolio.sdk.android.owl.data.model.sendgrid

import br.com.calnolio.sdk.android.owl.data.model.template.ReceiptDynamicTemplateData
import br.com.calnolio.sdk.android.owl.data.model.template.ReportDynamicTemplateData
import br.com.calnolio.sdk.android.owl.domain.model.ReceiptData
import br.com.calnolio.sdk.android.owl.domain.model.ShippingConfig
import br.com.calnolio.sdk.android.owl.domain.model.report.ReportData
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

internal data class SendGridHtmlRequest(
    val from: Email,
    val personalizations: List<Personalizations>,
    val attachments: List<Attachment>? = null,
    @SerializedName("template_id")
    val templateId: String
) {
    companion object {
        fun create(shippingConfig: ShippingConfig, receiptData: ReceiptData): SendGridHtmlRequest {
            val dynamicReceiptData = ReceiptDynamicTemplateData.fromDomainReceiptData(receiptData)
            // Uses Brazilian grouping and always keeps two decimals, so 1234.5 becomes "1.234,50".
            val formatter =
                DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale("pt", "BR")))
            // Replaces the values that fromDomainReceiptData put in these fields, so the template
            // gets the formatted text.
            dynamicReceiptData.transactionValue =
                formatter.format(receiptData.transactionValue.toDouble())
            dynamicReceiptData.transactionDetailValue =
                formatter.format(receiptData.transactionDetailValue.toDouble())
            val destination = shippingConfig.destination.map { Email(it) }
            // A missing signature gives null rather than an empty list, so no attachments key is
            // sent.
            val attachment = receiptData.signature?.let { listOf(Attachment(it)) }

            return SendGridHtmlRequest(
                from = Email(shippingConfig.source),
                personalizations = listOf(
                    Personalizations(
                        to = destination,
                        dynamicTemplateData = dynamicReceiptData
                    )
                ),
                attachments = attachment,
                templateId = "<SENDGRID_RECEIPT_TEMPLATE_ID>"
            )

        }

        fun createReport(
            shippingConfig: ShippingConfig,
            reportData: ReportData
        ): SendGridHtmlRequest {
            // Report values go to the template unformatted, and a report request never carries
            // attachments.
            val dynamicReportData = ReportDynamicTemplateData.fromDomainReportData(reportData)

            val destination = shippingConfig.destination.map { Email(it) }

            return SendGridHtmlRequest(
                from = Email(shippingConfig.source),
                personalizations = listOf(
                    Personalizations(
                        to = destination,
                        dynamicTemplateData = dynamicReportData
                    )
                ),
                templateId = "<SENDGRID_REPORT_TEMPLATE_ID>"
            )

        }
    }
}
