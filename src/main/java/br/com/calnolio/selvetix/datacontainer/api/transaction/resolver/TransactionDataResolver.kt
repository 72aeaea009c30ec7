/*
 * Implements TransactionApi by turning each call into a ContentProviderResolver request on
 * transaction resource paths. Writes map a command object through transactionCommandMapper or
 * cardCommandMapper into column values and target the path "transaction/<id>". Simple reads pass a
 * Filter with a TransactionContract projection and a row mapper, then return the list or its first
 * row. Joined transaction and invoice reads build the whole SQL text and send it to the
 * "transaction/complex/" path through complexQuery. The class keeps no state beyond the resolver,
 * so its calls need no set order.
 */
package br.com.calnolio.selvetix.datacontainer.api.transaction.resolver

import android.os.RemoteException
import br.com.calnolio.selvetix.datacontainer.api.filter.Filter
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import br.com.calnolio.selvetix.datacontainer.api.resolver.toMap
import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import br.com.calnolio.selvetix.datacontainer.api.transaction.CardCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.DetailedTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstantPaymentTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.QrCodeTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionApi
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType
import java.util.Date

class TransactionDataResolver(private val contentProviderResolver: ContentProviderResolver) : TransactionApi {

    /**
     * Writes the SEQ value through the configure path. Returns true only when the resolver reports
     * exactly one updated row, so zero rows and several rows both give false.
     */
    override fun configureInitialId(id: Long) = contentProviderResolver.update(
        resourcePath = "transaction/configure/",
        values = mapOf("SEQ" to id)
    ) == 1

    /**
     * Returns whatever the resolver's insert yields for the row built by transactionCommandMapper.
     */
    override fun saveTransaction(transaction: TransactionCommand) =
        contentProviderResolver.insert(TRANSACTION_PATH, transaction, transactionCommandMapper)


    /**
     * Rewrites every column that transactionCommandMapper produces for this command. Any field the
     * mapper writes from an empty command can overwrite stored data.
     */
    override fun updateTransaction(transactionId: Long, transaction: TransactionCommand): Boolean {
        val contentValues = transactionCommandMapper(transaction)
        // The resolver's update takes a Map, so the mapper's ContentValues are converted first.
        val values = contentValues.toMap()
        // The id is sent twice: once in the path, as in "transaction/42", and once as the
        // transaction_id selection argument. True means at least one row changed.
        return contentProviderResolver.update(
            resourcePath = "$TRANSACTION_PATH$transactionId",
            values = values,
            selection = "transaction_id = ?",
            selectionArgs = arrayOf("$transactionId")
        ) > 0
    }

    /**
     * Only transaction_status is written, and no selection is passed. Which row changes therefore
     * depends on how the provider reads the id at the end of the path.
     */
    override fun updateTransactionStatus(transactionId: Long, status: Status): Boolean {
        // The Status object goes into the map as is. Converting it to a column value is up to the
        // resolver's update.
        val values: Map<String, Any> = mapOf("transaction_status" to status)
        val updatedCount = contentProviderResolver.update(
            resourcePath = "$TRANSACTION_PATH$transactionId",
            values = values
        )
        return updatedCount > 0
    }

    /**
     * Writes only the card columns from cardCommandMapper. It uses the same path-plus-selection
     * targeting as updateTransaction and returns true when any row changed.
     */
    override fun updateTransactionCard(transactionId: Long, card: CardCommand) =
        contentProviderResolver.update(
            resourcePath = "$TRANSACTION_PATH$transactionId",
            values = cardCommandMapper(card).toMap(),
            selection = "transaction_id = ?",
            selectionArgs = arrayOf("$transactionId")
        ) > 0

    /**
     * Same write as updateTransactionStatus with the status fixed to DENIED. It returns false when
     * no row matched.
     */
    override fun offlineDenyTransaction(transactionId: Long): Boolean {
        val values: Map<String, Any> = mapOf(
            "transaction_status" to Status.DENIED
        )
        val updatedCount = contentProviderResolver.update(
            resourcePath = "$TRANSACTION_PATH$transactionId",
            values = values
        )
        return updatedCount > 0
    }

    /**
     * Returns null when no row has this id. If several rows match, the first one the provider
     * returns is used.
     */
    override fun getTransaction(transactionId: Long): TransactionQuery? {
        val filter = Filter(
            projection = TransactionContract.Transaction.columnsProjection,
            selection = "transaction_id = ?",
            selectionArgs = arrayOf(transactionId.toString())
        )
        return contentProviderResolver.query(TRANSACTION_PATH, filter, transactionQueryMapper)
            .firstOrNull()
    }

    /**
     * A null filter asks for every row with the provider's default projection and order.
     */
    override fun getAllTransactions() =
        contentProviderResolver.query(TRANSACTION_PATH, null, transactionQueryMapper)

    /**
     * Same lookup as getTransaction, but against the "detailed_transaction/" path and mapped to
     * DetailedTransactionQuery.
     */
    @Deprecated("Unsupported Resource Path")
    override fun getDetailedTransaction(transactionId: Long): DetailedTransactionQuery? {
        val filter = Filter(
            projection = TransactionContract.DetailedTransaction.columnsProjection,
            selection = "transaction_id = ?",
            selectionArgs = arrayOf(transactionId.toString())
        )
        return contentProviderResolver.query(
            "detailed_transaction/", filter, detailedTransactionQueryMapper
        ).firstOrNull()
    }

    @Deprecated("Unsupported Resource Path")
    override fun getAllDetailedTransactions() = contentProviderResolver.query(
        resourcePath = "detailed_transaction/",
        filter = null,
        cursorMapper = detailedTransactionQueryMapper
    )

    /**
     * BETWEEN includes both ends. Both dates go through format(), so the match depends on that
     * text form lining up with the stored transaction_date_time values.
     */
    override fun getAllTransactionsBetweenDates(
        dateStart: Date, dateEnd: Date
    ): List<TransactionQuery> = Filter(
        projection = TransactionContract.Transaction.columnsProjection,
        selection = "transaction_date_time BETWEEN ? AND ?",
        selectionArgs = arrayOf(dateStart.format(), dateEnd.format())
    ).run {
        contentProviderResolver.query(TRANSACTION_PATH, this, transactionQueryMapper)
    }

    override fun getTransactionsByFilter(filter: Filter) =
        contentProviderResolver.query(TRANSACTION_PATH, filter, transactionQueryMapper)

    @Deprecated("Unsupported Resource Path")
    override fun getDetailedTransactionsByFilter(filter: Filter) =
        contentProviderResolver.query(
            "detailed_transaction/",
            filter,
            detailedTransactionQueryMapper
        )

    /**
     * Takes the last row in the order the provider returns. Kotlin's last() throws
     * NoSuchElementException when the list is empty, so callers get no null here.
     */
    @Deprecated("Unsupported Resource Path")
    override fun getLastDetailedTransaction(): DetailedTransactionQuery =
        contentProviderResolver.query(
            "detailed_transaction/",
            null,
            detailedTransactionQueryMapper
        ).last()

    /**
     * Counts approved PIX invoices whose instant_payment_approved_at falls in the range, both ends
     * included. The count is bounded by approval time, not by the transaction's own date.
     */
    override fun countApprovedPixTransactions(startDate: Date, endDate: Date): Long {

        val query = """
        SELECT
            COUNT(*) AS ${TransactionContract.Generic.COUNTER}
        FROM invoices AS i
            JOIN transactions AS t
                ON i.invoice_transaction_id = t.transaction_id
        WHERE
            t.transaction_status = '${Status.APPROVED}'
            AND i.invoice_payment_type = 'PIX'
            AND i.instant_payment_approved_at 
                BETWEEN 
                    '${startDate.format()}' 
                    AND '${endDate.format()}'
        """

        // An aggregate COUNT with no GROUP BY yields exactly one row. first() takes that single
        // value, and toLong widens it to the declared return type.
        return contentProviderResolver.complexQuery(
            TRANSACTION_COMPLEX_PATH,
            query,
            countRowsMapper
        ).first().toLong()
    }

    /**
     * Uses the same filter as countApprovedPixTransactions but returns the joined rows, newest
     * transaction_date_time first. For example, with 25 matches and max = 10, only the 10 newest
     * come back.
     */
    override fun getApprovedPixTransactions(
        startDate: Date,
        endDate: Date,
        max: Int,
    ): List<InstantPaymentTransactionQuery> {

        val query = """
        SELECT
            transaction_id,
            transaction_itk,
            transaction_order_id,
            transaction_status,
            transaction_date_time,
            invoice_id,
            invoice_payment_order_id,
            invoice_payment_type,
            invoice_wallet_provider_id,
            invoice_wallet_provider_name,
            invoice_amount,
            invoice_created_at,
            customer_wallet_provider_id,
            customer_wallet_provider_name,
            customer_accountholder_number,
            customer_accountholder_name,
            instant_payment_approved_at,
            instant_payment_refused_at
        FROM transactions AS t
            JOIN invoices AS i
                ON t.transaction_id = i.invoice_transaction_id
        WHERE
            t.transaction_status = '${Status.APPROVED}'
            AND i.invoice_payment_type = 'PIX'
            AND i.instant_payment_approved_at 
                BETWEEN 
                    '${startDate.format()}' 
                    AND '${endDate.format()}'
        ORDER BY transaction_date_time DESC
        LIMIT $max
        """

        return contentProviderResolver.complexQuery(
            TRANSACTION_COMPLEX_PATH,
            query,
            instantPaymentTransactionQueryMapper
        )
    }

    /**
     * Selects QR-code instant-payment transactions still in PENDING_REVERSAL, with their invoice
     * columns, newest first. Each status, type and entry-mode value is placed in the SQL as its
     * string form.
     */
    override fun getPendingInstantPaymentTransactions(): List<InstantPaymentTransactionQuery> {
        val query = """
        SELECT
            transaction_id,
            transaction_itk,
            transaction_order_id,
            transaction_status,
            transaction_date_time,
            invoice_id,
            invoice_payment_order_id,
            invoice_payment_type,
            invoice_wallet_provider_id,
            invoice_wallet_provider_name,
            invoice_amount,
            invoice_created_at,
            customer_wallet_provider_id,
            customer_wallet_provider_name,
            customer_accountholder_number,
            customer_accountholder_name,
            instant_payment_approved_at,
            instant_payment_refused_at
        FROM transactions AS t
            JOIN invoices AS i
                ON t.transaction_id = i.invoice_transaction_id
        WHERE
            t.transaction_status = '${Status.PENDING_REVERSAL}'
            AND t.transaction_card_transaction_type = '${TransactionType.INSTANT_PAYMENT}'
            AND t.transaction_card_entry_mode = '${Card.EntryMode.QR_CODE}'
        ORDER BY transaction_date_time DESC
        """
        return contentProviderResolver.complexQuery(
            resourcePath = TRANSACTION_COMPLEX_PATH,
            query = query,
            cursorMapper = instantPaymentTransactionQueryMapper
        )
    }

    /**
     * Narrows getPendingInstantPaymentTransactions to a single itk. It returns the newest match,
     * or null when none exists.
     */
    override fun getPendingInstantPaymentTransaction(itk: String): InstantPaymentTransactionQuery? {
        // Single quotes are doubled so the itk stays inside the SQL string literal
        val query = """
                SELECT
                    transaction_id,
                    transaction_itk,
                    transaction_order_id,
                    transaction_status,
                    transaction_date_time,
                    invoice_id,
                    invoice_payment_order_id,
                    invoice_payment_type,
                    invoice_wallet_provider_id,
                    invoice_wallet_provider_name,
                    invoice_amount,
                    invoice_created_at,
                    customer_wallet_provider_id,
                    customer_wallet_provider_name,
                    customer_accountholder_number,
                    customer_accountholder_name,
                    instant_payment_approved_at,
                    instant_payment_refused_at
                FROM transactions AS t
                    JOIN invoices AS i
                        ON t.transaction_id = i.invoice_transaction_id
                WHERE
                    t.transaction_itk = '${itk.replace("'", "''")}'
                    AND t.transaction_status = '${Status.PENDING_REVERSAL}'
                    AND t.transaction_card_transaction_type = '${TransactionType.INSTANT_PAYMENT}'
                    AND t.transaction_card_entry_mode = '${Card.EntryMode.QR_CODE}'
                ORDER BY transaction_date_time DESC
                """.trimIndent()
        return contentProviderResolver.complexQuery(
            TRANSACTION_COMPLEX_PATH,
            query,
            instantPaymentTransactionQueryMapper
        ).firstOrNull()
    }

    /**
     * The filter's <= means a row dated exactly at the given date is also deleted.
     */
    @Throws(RemoteException::class)
    override fun deleteTransactionsBeforeDate(date: Date): Int {
        val filter = Filter(
            selection = "transaction_date_time <= ?",
            selectionArgs = arrayOf(date.format())
        )
        // A provider that rejects deletes with UnsupportedOperationException gives -1 instead of a
        // count. RemoteException is not caught and reaches the caller.
        return try {
            contentProviderResolver.delete(TRANSACTION_PATH, filter)
        } catch (e: UnsupportedOperationException) {
            -1
        }
    }

    /**
     * Pending-reversal QR-code transactions of every card type except INSTANT_PAYMENT. This is the
     * counterpart of getPendingInstantPaymentTransactions. Under SQL's <> rule, rows whose type is
     * NULL are also left out.
     */
    override fun getPendingQrCodeCardPaymentTransactions(): List<QrCodeTransactionQuery> {
        // Unlike the instant-payment queries, this one also selects
        // transaction_card_transaction_type, which qrCodeTransactionQueryMapper receives.
        val query = """
        SELECT
            transaction_id,
            transaction_itk,
            transaction_order_id,
            transaction_status,
            transaction_date_time,
            transaction_card_transaction_type,
            invoice_id,
            invoice_payment_order_id,
            invoice_payment_type,
            invoice_wallet_provider_id,
            invoice_wallet_provider_name,
            invoice_amount,
            invoice_created_at,
            customer_wallet_provider_id,
            customer_wallet_provider_name,
            customer_accountholder_number,
            customer_accountholder_name,
            instant_payment_approved_at,
            instant_payment_refused_at
        FROM transactions AS t
            JOIN invoices AS i
                ON t.transaction_id = i.invoice_transaction_id
        WHERE
            t.transaction_status = '${Status.PENDING_REVERSAL}'
            AND t.transaction_card_transaction_type <> '${TransactionType.INSTANT_PAYMENT}'
            AND t.transaction_card_entry_mode = '${Card.EntryMode.QR_CODE}'
        ORDER BY transaction_date_time DESC
        """
        return contentProviderResolver.complexQuery(
            resourcePath = TRANSACTION_COMPLEX_PATH,
            query = query,
            cursorMapper = qrCodeTransactionQueryMapper
        )
    }


    /**
     * Both paths end in "/" so that a transaction id can be appended directly, as in
     * "transaction/42".
     */
    companion object {
        private const val TRANSACTION_PATH = "transaction/"
        private const val TRANSACTION_COMPLEX_PATH = "transaction/complex/"
    }

}
