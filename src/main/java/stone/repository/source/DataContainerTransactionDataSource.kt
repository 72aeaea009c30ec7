/*
 * Persists and queries payment transactions through several data container APIs and a generic
 * DataContainer that runs SQL-style queries against resource paths. Writes convert a
 * TransactionObject into each API's model through mapper extensions. Reads run the shared base
 * query findAllMapping, optionally extended with a WHERE clause, and map each cursor row back to a
 * TransactionObject. Reversal and probe attempts are stored as request rows, and their counts are
 * read back by transaction id.
 */
package stone.repository.source

import android.os.RemoteException
import br.com.calnolio.payment.domain.paymentflow.qrcode.listener.logger
import br.com.calnolio.selvetix.datacontainer.api.authorization.AuthorizationApi
import br.com.calnolio.selvetix.datacontainer.api.cancellation.CancellationApi
import br.com.calnolio.selvetix.datacontainer.api.invoice.InvoiceApi
import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeApi
import br.com.calnolio.selvetix.datacontainer.api.resolver.DataContainer
import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalApi
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstantPaymentTransactionQuery
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionApi
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType
import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.InstantPaymentObject
import stone.database.transaction.TransactionObject
import stone.repository.transaction.util.buildSqlClauseWhere
import stone.repository.transaction.util.selectTransactionByWhere
import stone.repository.transaction.util.transactionQueryString
import stone.utils.datacontainermapper.cursorToTransactionId
import stone.utils.datacontainermapper.cursorToTransactionObject
import stone.utils.datacontainermapper.getIntOrNull
import stone.utils.datacontainermapper.toAuthorization
import stone.utils.datacontainermapper.toCancellation
import stone.utils.datacontainermapper.toDataContainerDomain
import stone.utils.datacontainermapper.toDataContainerStatus
import stone.utils.datacontainermapper.toProbeRequest
import stone.utils.datacontainermapper.toProbeRequired
import stone.utils.datacontainermapper.toReversalRequest
import stone.utils.datacontainermapper.toReversalRequired
import stone.utils.datacontainermapper.toTransactionCommand

class DataContainerTransactionDataSource(
    private val transactionApi: TransactionApi,
    private val authorizationApi: AuthorizationApi,
    private val cancellationApi: CancellationApi,
    private val reversalApi: ReversalApi,
    private val dataContainer: DataContainer,
    private val invoiceApi: InvoiceApi,
    private val probeApi: ProbeApi,
) {

    fun save(transactionObject: TransactionObject): Long {
        return transactionApi.saveTransaction(transactionObject.toTransactionCommand())
    }

    /**
     * Locates the row by idFromBase widened to Long and rewrites it from the same command mapping
     * used by save, so idFromBase must already hold the stored transaction's id.
     */
    fun update(transactionObject: TransactionObject) {
        transactionApi.updateTransaction(
            transactionObject.idFromBase.toLong(),
            transactionObject.toTransactionCommand()
        )
    }

    fun authorize(transactionObject: TransactionObject) {
        authorizationApi.saveAuthorization(transactionObject.toAuthorization())
    }

    /**
     * The cancellation record is written before the transaction row is updated. If saveCancel
     * throws, the transaction is left untouched.
     */
    fun cancel(transactionObject: TransactionObject) {
        cancellationApi.saveCancel(transactionObject.toCancellation())
        this.update(transactionObject)
    }

    fun reversalRequest(transactionObject: TransactionObject) {
        reversalApi.saveReversalRequest(transactionObject.toReversalRequest())
    }

    fun reversalRequired(transactionObject: TransactionObject) {
        reversalApi.enableReversal(transactionObject.toReversalRequired())
    }

    /**
     * Returns true when reversalApi finds any reversal-required entry for this id. A null result
     * means none is persisted.
     */
    fun existReversalRequiredPersistedWithThisTransactionId(transactionId: Long): Boolean {
        val reversalRequired = reversalApi.getReversalRequired(transactionId)
        return reversalRequired != null
    }

    /**
     * LIMIT 1 is carried on the sort clause, so at most one id comes back, the highest. An empty
     * table gives an empty list and therefore null.
     */
    @Throws(RemoteException::class)
    fun findLastId(): Int? {
        val listId: List<Int> = dataContainer.query(
            resourcePath = "transaction/",
            projection = arrayOf("transaction_id"),
            sortOrder = "transaction_id DESC LIMIT 1",
            cursorMapper = cursorToTransactionId
        )
        return listId.firstOrNull()
    }

    /**
     * Find all transaction objects
     *
     * @return list of transaction objects
     */
    fun findAll(): List<TransactionObject> {
        return dataContainer.complexQuery(
            resourcePath = "transaction/complex/",
            query = findAllMapping,
            cursorMapper = cursorToTransactionObject
        )
    }

    /**
     * Find transaction by ID
     *
     * @param idFromBase ID from transaction
     * @return a single transaction object or null
     */
    fun findById(idFromBase: Int): TransactionObject? {
        // Appends an equality filter on t.transaction_id to the base query and returns the first
        // mapped row, or null when nothing matches.
        return dataContainer.complexQuery(
            resourcePath = "transaction/complex/",
            query = findAllMapping + " WHERE t.transaction_id = " + idFromBase + " ",
            cursorMapper = cursorToTransactionObject
        ).firstOrNull()
    }

    /**
     * Find by customized filter
     *
     * @param filters Filter Map
     * @return list of transaction objects
     */
    fun findByFilter(filters: Map<String, String>): List<TransactionObject> {
        // buildSqlClauseWhere turns the filter map into a clause, which is appended to the base
        // query unchanged.
        return dataContainer.complexQuery(
            resourcePath = "transaction/complex/",
            query = findAllMapping + buildSqlClauseWhere(filters),
            cursorMapper = cursorToTransactionObject
        )
    }

    /**
     * count(*) always yields exactly one row, even when no reversal requests exist, so first() has
     * a value. A null COUNT column is read as 0.
     */
    fun getReversionTryCount(transactionId: Long): Int {
        return dataContainer.complexQuery(
            resourcePath = "transaction/complex/",
            query = "SELECT count(*) AS COUNT FROM reversal_requests WHERE reversal_request_transaction_id = $transactionId;",
            cursorMapper = {
                val count = it.getIntOrNull(COUNT)
                count ?: 0
            }
        ).first()
    }

    /**
     * Finds transactions left pending reversal or in an error state, excluding instant payments,
     * and keeps only those that carry an acquirerTransactionKey.
     */
    fun getCandidateTransactionToCancel(): List<TransactionObject> {
        val filterByTransactionStatus = listOf(
            TransactionStatusEnum.PENDING_REVERSAL,
            TransactionStatusEnum.TECHNICAL_ERROR,
            TransactionStatusEnum.WITH_ERROR
        )
        // Builds one condition, such as transaction_status IN ('A', 'B', 'C') AND
        // transaction_card_transaction_type <> '...'. The quoted names are the data container
        // statuses mapped from the three enums, not the enum names themselves.
        val filterByStatusClause = listOf(
                """
            transaction_status IN ${filterByTransactionStatus.getStatusWhereClauseFromList()} AND
            transaction_card_transaction_type <> '${TransactionType.INSTANT_PAYMENT}'
        """.trimIndent()
        )

        // selectTransactionByWhere takes the clauses as a vararg, so the list is spread into an
        // array.
        val query = selectTransactionByWhere(*filterByStatusClause.toTypedArray())
        val result = dataContainer.complexQuery(
            resourcePath = "transaction/complex/",
            query = query,
            cursorMapper = cursorToTransactionObject
        )
        logger.debug(
            "getCandidateTransactionToCancel() - Found {} transactions with status in {}",
            result.size,
            filterByTransactionStatus
        )

        // Rows without an acquirerTransactionKey are dropped after the query, so the two debug
        // lines can report different counts.
        val filteredResult  = result.filter { it.acquirerTransactionKey != null }

        logger.debug(
            "getCandidateTransactionToCancel() - Filtered to {} transactions with non-null acquirerTransactionKey",
            filteredResult.size
        )

        return filteredResult
    }

    /**
     * Maps each status to its data container name and quotes it. For example, two statuses give
     * ('X', 'Y'), while an empty list would give ().
     */
    private fun List<TransactionStatusEnum>.getStatusWhereClauseFromList(): String {
        return this.joinToString(
            separator = ", ",
            prefix = "(",
            postfix = ")"
        ) { "'${it.toDataContainerStatus().name}'" }
    }

    /**
     * Loads every transaction first, then sorts them in memory with the largest idFromBase first.
     */
    fun findAllOrderByIdDesc(): List<TransactionObject> {
        return findAll()
            .sortedByDescending { it.idFromBase }
    }

    /**
     * Returns whatever updateInvoice reports for the invoice with this id. The object is converted
     * with the same mapper that createInstantPayment uses.
     */
    fun updateInstantPayment(id: Long, instantPaymentObject: InstantPaymentObject): Boolean {
        return invoiceApi.updateInvoice(
            id,
            instantPaymentObject.toDataContainerDomain()
        )
    }

    fun createInstantPayment(instantPaymentObject: InstantPaymentObject): Long {
        return invoiceApi.saveInvoice(instantPaymentObject.toDataContainerDomain())
    }

    fun existProbeRequiredPersistedWithThisTransactionId(id: Long): Boolean {
        val probeRequired = probeApi.getProbeRequired(id)
        return probeRequired != null
    }

    fun probeRequired(transaction: TransactionObject) {
        probeApi.enableProbe(transaction.toProbeRequired())
    }
    fun probeRequest(transaction: TransactionObject) {
        probeApi.saveProbeRequest(transaction.toProbeRequest())
    }
    /**
     * Uses the same single-row count pattern as getReversionTryCount, applied to probe_requests.
     */
    fun getProbeTryCount(transactionId: Long): Int {
        return dataContainer.complexQuery(
            resourcePath = "transaction/complex/",
            query = "SELECT count(*) AS COUNT FROM probe_requests WHERE probe_request_transaction_id = " + transactionId + ";",
            cursorMapper = {
                val count = it.getIntOrNull(COUNT)
                count ?: 0
            }
        ).first()
    }

    fun getPendingInstantPaymentTransaction(itk: String): InstantPaymentTransactionQuery? {
        return transactionApi.getPendingInstantPaymentTransaction(itk)
    }

    /**
     * The cancellations subquery keeps the newest cancellation for each ATK, so each transaction
     * gets its latest cancellation joined when its authorization ATK matches.
     */
    companion object {
        /**
         * Must match the alias used in the count queries, because the cursor mapper reads the
         * column by this name.
         */
        private const val COUNT = "COUNT"

        // Base query joining a transaction with its merchant, sub merchant, authorization, invoice and latest cancellation
        private const val findAllMapping = transactionQueryString
    }
}
