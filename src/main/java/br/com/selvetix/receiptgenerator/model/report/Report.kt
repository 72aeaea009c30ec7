/*
 * Data for printed reports: the consolidated totals, the span of dates they cover and the report
 * kinds with their titles.
 */
package br.com.selvetix.receiptgenerator.model.report

import java.util.Date

/** Totals of a consolidated report; amounts in cents. */
data class ConsolidatedReport(
    val totalNumberApprovedTransactions: Double,
    val totalNumberCancelledTransactions: Double,
    val totalAmountDebit: Double,
    val totalAmountCredit: Double,
    val totalAmountVoucher: Double,
    val totalAmountWallet: Double,
    val totalAmountQrCode: Double,
    val totalAmount: Double
)

/**
 * Both bounds are non-null Date values.
 */
data class Period(val initial: Date, val final: Date)

enum class ReportTypeEnum(val title: String) {
    CONSOLIDATED("Relatório consolidado")
}
