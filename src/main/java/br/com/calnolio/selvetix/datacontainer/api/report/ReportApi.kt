package br.com.calnolio.selvetix.datacontainer.api.report

import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType

import java.util.Date

/**
 * Report queries over a date range for one stoneCode. The nullable results separate a query that
 * returned nothing (null) from one that found no matching rows (an empty list). A replacement
 * method takes a TransactionType where the deprecated Emergency Aid method does not, so moving to
 * it means choosing the transaction type explicitly. Only generateReportDetailedData takes a list
 * of statuses, and it always returns a list, possibly empty, never null.
 */
interface ReportApi {

    /**
     * Resolve query to generate Detailed data
     */
    fun generateReportDetailedData(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String,
        statusCode: List<Status>
    ): List<ReportDataQuery>

    /**
     * Get [ReportEmergencyAidQuery]
     *
     * @param startReportDate Start Date Time Query
     * @param endReportDate End Date Time Query
     * @return The Report Emergency Aid Query
     */
    @Deprecated(message = "From now on the Emergency Aid term is forbidden. Use getReportQrCodeQuery instead.")
    fun getReportEmergencyAidQuery(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String
    ): ReportEmergencyAidQuery?

    /**
     * Get [ReportQrCodeQuery]
     *
     * @param startReportDate Start Date Time Query
     * @param endReportDate End Date Time Query
     * @return The filtered List of Report QR Code Query
     */
    fun getReportQrCodeQuery(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String,
        transactionType: TransactionType
    ): List<ReportQrCodeQuery>?

    /**
     * Get [ReportWalletQuery]
     *
     * @param startReportDate Start Date Time Query
     * @param endReportDate End Date Time Query
     * @return The filtered List of Report Wallet Query
     */
    fun getReportWalletQuery(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String
    ): List<ReportWalletQuery>?

    /**
     * Get [ReportSummaryEmergencyAidQuery]
     *
     * @param startReportDate Start Date Time Query
     * @param endReportDate End Date Time Query
     * @return Summary of all brand from Emergency Aid Card
     */
    @Deprecated(message = "From now on the Emergency Aid term is forbidden. Use getSummaryQrCodeQuery instead.")
    fun getSummaryEmergencyAidQuery(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String
    ): ReportSummaryEmergencyAidQuery?

    /**
     * Get [ReportSummaryQrCodeAidQuery]
     *
     * @param startReportDate Start Date Time Query
     * @param endReportDate End Date Time Query
     * @return Summary of the QR Code transactions
     */
    fun getSummaryQrCodeQuery(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String,
        transactionType: TransactionType
    ): ReportSummaryQrCodeAidQuery?

    /**
     * Get [ReportSummaryWalletQuery]
     *
     * @param startReportDate Start Date Time Query
     * @param endReportDate End Date Time Query
     * @return The filtered List of Report Summary Wallet Query
     */
    fun getSummaryWalletQuery(
        startReportDate: Date,
        endReportDate: Date,
        stoneCode: String
    ): ReportSummaryWalletQuery?
}
