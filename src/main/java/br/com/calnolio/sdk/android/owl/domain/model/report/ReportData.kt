package br.com.calnolio.sdk.android.owl.domain.model.report

/**
 * A consolidated report: one text line per transaction, under the merchant's name and period.
 */
data class ReportData(val merchantName: String, val period: String, val lines: List<String>)
