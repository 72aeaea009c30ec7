/*
 * Builds every report through one SQL template, totals, passed as the selection of
 * transaction/complex/ with each value bound as an argument. The variants differ only in their
 * grouping keys and extra condition: detailed reports filter by a status list, QR code reports by
 * entry mode and type, and wallet reports by having an invoice. Summaries pass no keys and read
 * one totals row, while grouped reports map one row per key combination, reading the keys by
 * position.
 */
package br.com.calnolio.selvetix.datacontainer.api.report

import android.database.Cursor
import br.com.calnolio.selvetix.datacontainer.api.filter.Filter
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType
import java.util.Date

/**
 * Report totals from the data container's transactions: one stoneCode, transaction_date_time
 * between the two dates (inclusive). Approved counts the APPROVED rows, cancelled the CANCELLED ones;
 * the total approved is both, as a cancelled transaction was approved before. Amounts are in cents.
 */
class ReportDataResolver(private val contentProviderResolver: ContentProviderResolver) : ReportApi {

    /**
     * Keys come first in the SELECT, so column 0 is the brand id and column 3 the qualifier. A
     * null type stays null and a null brand name becomes empty. There is one ? per status: for
     * example, [APPROVED, CANCELLED] gives IN (?, ?) bound to arguments 6 and 7, and leaving
     * CANCELLED out makes the cancelled totals zero.
     */
    override fun generateReportDetailedData(
        startReportDate: Date, endReportDate: Date, stoneCode: String, statusCode: List<Status>
    ) = contentProviderResolver.query(
        TRANSACTION_COMPLEX_PATH,
        totals(
            listOf("transaction_card_brand", "transaction_card_brand_name", "transaction_card_transaction_type", "transaction_qualifier"),
            "transaction_status IN (${statusCode.joinToString { "?" }})", statusCode.map { it.name },
            startReportDate, endReportDate, stoneCode
        )
    ) { c ->
        ReportDataQuery(
            c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER),
            c.getInt(0), c.getString(1) ?: "", c.getString(2)?.let { TransactionType.valueOf(it) }, c.getString(3)
        )
    }

    /**
     * Runs the same SQL as getSummaryEmergencyAidQuery: DEBIT QR code payments with no keys. The
     * ?. keeps a null from queryOrNull as null.
     */
    @Deprecated(message = "From now on the Emergency Aid term is forbidden. Use getReportQrCodeQuery instead.")
    override fun getReportEmergencyAidQuery(startReportDate: Date, endReportDate: Date, stoneCode: String) =
        qrCode(emptyList(), startReportDate, endReportDate, stoneCode, EMERGENCY_AID_TYPE) { c ->
            ReportEmergencyAidQuery(c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER))
        }?.firstOrNull()

    /**
     * Returns one row per brand of QR code payments of the given type, with brand id and name at
     * columns 0 and 1.
     */
    override fun getReportQrCodeQuery(
        startReportDate: Date, endReportDate: Date, stoneCode: String, transactionType: TransactionType
    ) = qrCode(listOf("transaction_card_brand", "transaction_card_brand_name"), startReportDate, endReportDate, stoneCode, transactionType) { c ->
        ReportQrCodeQuery(
            c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER),
            c.getInt(0), c.getString(1) ?: ""
        )
    }

    /**
     * Returns one row per wallet provider, with id and name read as text at columns 0 and 1, each
     * empty when null.
     */
    override fun getReportWalletQuery(startReportDate: Date, endReportDate: Date, stoneCode: String) =
        wallet(listOf("invoice_wallet_provider_id", "invoice_wallet_provider_name"), startReportDate, endReportDate, stoneCode) { c ->
            ReportWalletQuery(
                c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER),
                c.getString(0) ?: "", c.getString(1) ?: ""
            )
        }

    @Deprecated(message = "From now on the Emergency Aid term is forbidden. Use getSummaryQrCodeQuery instead.")
    override fun getSummaryEmergencyAidQuery(startReportDate: Date, endReportDate: Date, stoneCode: String) =
        qrCode(emptyList(), startReportDate, endReportDate, stoneCode, EMERGENCY_AID_TYPE) { c ->
            ReportSummaryEmergencyAidQuery(c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER))
        }?.firstOrNull()

    /**
     * No keys are passed, so this yields one totals row for all QR code payments of the type.
     */
    override fun getSummaryQrCodeQuery(
        startReportDate: Date, endReportDate: Date, stoneCode: String, transactionType: TransactionType
    ) = qrCode(emptyList(), startReportDate, endReportDate, stoneCode, transactionType) { c ->
        ReportSummaryQrCodeAidQuery(c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER))
    }?.firstOrNull()

    /**
     * Yields one totals row over every wallet payment in the period.
     */
    override fun getSummaryWalletQuery(startReportDate: Date, endReportDate: Date, stoneCode: String) =
        wallet(emptyList(), startReportDate, endReportDate, stoneCode) { c ->
            ReportSummaryWalletQuery(c.long(TOTAL), c.long(APPROVED_VALUE), c.long(APPROVED_NUMBER), c.long(CANCELLED_VALUE), c.long(CANCELLED_NUMBER))
        }?.firstOrNull()

    /** QR code payments of one transaction type, per group of keys (one row for all when there are none). */
    private fun <T> qrCode(keys: List<String>, start: Date, end: Date, stoneCode: String, type: TransactionType, mapper: (Cursor) -> T) =
        contentProviderResolver.queryOrNull(
            TRANSACTION_COMPLEX_PATH,
            totals(
                keys, "transaction_card_entry_mode = ? AND transaction_card_transaction_type = ?",
                listOf(Card.EntryMode.QR_CODE.name, type.name), start, end, stoneCode
            ),
            mapper
        )

    /** Wallet payments: instant payments with an invoice, per group of keys of the invoice's wallet provider. */
    private fun <T> wallet(keys: List<String>, start: Date, end: Date, stoneCode: String, mapper: (Cursor) -> T) =
        contentProviderResolver.queryOrNull(
            TRANSACTION_COMPLEX_PATH,
            totals(
                keys, "transaction_card_transaction_type = ? AND invoice_id IS NOT NULL",
                listOf(TransactionType.INSTANT_PAYMENT.name), start, end, stoneCode
            ),
            mapper
        )

    /**
     * The one query shape of the report: the keys first, then the totals, of the transactions that
     * meet the condition. The raw SQL travels as the selection of the complex path, every value as a
     * selection arg: ?1 and ?2 the statuses, ?3 to ?5 stoneCode and dates, the condition's ? the args.
     */
    private fun totals(keys: List<String>, condition: String, args: List<String>, start: Date, end: Date, stoneCode: String): Filter {
        // ?1 is bound to APPROVED and other rows add 0. The amount text is cast to an integer, so
        // "1000" adds 1000 cents.
        val approved = "CASE WHEN transaction_status = ?1 THEN CAST(transaction_amount AS INTEGER) ELSE 0 END"
        // ?2 is bound to CANCELLED, so a cancelled row adds to this sum only.
        val cancelled = "CASE WHEN transaction_status = ?2 THEN CAST(transaction_amount AS INTEGER) ELSE 0 END"
        // Keys are joined with a trailing comma so the totals follow them. The condition comes
        // after ?5 in the text, so SQLite numbers its plain ? marks from 6 on. Without GROUP BY
        // the aggregate always yields one row, and IFNULL turns an empty SUM into 0; with keys, no
        // match yields no rows. For example, approved 1000 and 250 plus cancelled 500 give
        // approved 1250 over 2, cancelled 500 over 1, and a total of 1750.
        val query = """
        SELECT
            ${keys.joinToString("") { "$it, " }}
            IFNULL(SUM($approved + $cancelled), 0) AS $TOTAL,
            IFNULL(SUM($approved), 0) AS $APPROVED_VALUE,
            COUNT(CASE WHEN transaction_status = ?1 THEN 1 END) AS $APPROVED_NUMBER,
            IFNULL(SUM($cancelled), 0) AS $CANCELLED_VALUE,
            COUNT(CASE WHEN transaction_status = ?2 THEN 1 END) AS $CANCELLED_NUMBER
        FROM transactions AS t
            LEFT JOIN invoices AS i
                ON t.transaction_id = i.invoice_transaction_id
        WHERE
            t.transaction_stone_code = ?3
            AND t.transaction_date_time BETWEEN ?4 AND ?5
            AND $condition
        ${if (keys.isEmpty()) "" else "GROUP BY ${keys.joinToString()}"}
        """
        // The argument order must match the numbers in the SQL: statuses, stone code, start and
        // end, then the condition's arguments.
        return Filter(
            selection = query,
            selectionArgs = (listOf(Status.APPROVED.name, Status.CANCELLED.name, stoneCode, start.format(), end.format()) + args).toTypedArray()
        )
    }

    /**
     * Reads a column by its alias and throws IllegalArgumentException when the alias is absent.
     */
    private fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))

    companion object {
        private const val TRANSACTION_COMPLEX_PATH = "transaction/complex/"
        private const val TOTAL = "total_approved"
        private const val APPROVED_VALUE = "approved_value"
        private const val APPROVED_NUMBER = "approved_number"
        private const val CANCELLED_VALUE = "cancelled_value"
        private const val CANCELLED_NUMBER = "cancelled_number"

        /** The deprecated Emergency Aid queries: the aid was paid by QR code as debit. */
        private val EMERGENCY_AID_TYPE = TransactionType.DEBIT
    }
}
