/*
 * Implements the transaction repository by passing each call on to a data-container transaction
 * source, after tracing the call through a single class-level logger. Every per-transaction lookup
 * hands the source the object's idFromBase widened to Long. Creating a transaction first saves its
 * sub-merchant data through the merchant source, when there is any, and only then saves the
 * transaction. The required-marker methods check for an existing marker before writing one. The
 * class keeps no mutable state of its own, and both sources come in through the constructor.
 */
package stone.repository.transaction

import android.os.RemoteException
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstantPaymentTransactionQuery
import stone.database.transaction.InstantPaymentObject
import stone.database.transaction.TransactionObject
import stone.logger.StoneLogger
import stone.repository.source.DataContainerMerchantDataSource
import stone.repository.source.DataContainerTransactionDataSource
import stone.utils.containsSubMerchantData

/**
 * The merchant source is used only by create, for sub-merchant data; every other method uses the
 * transaction source alone.
 */
internal class TransactionRepositoryImpl(
    private val dataContainerTransactionDataSource: DataContainerTransactionDataSource,
    private val dataContainerMerchantDataSource: DataContainerMerchantDataSource
) : TransactionRepository {

    override fun updateInstantPayment(
        id: Long,
        instantPaymentObject: InstantPaymentObject
    ): Boolean {
        logger.trace("updateInstantPayment")
        return dataContainerTransactionDataSource.updateInstantPayment(id, instantPaymentObject)
    }

    override fun createInstantPayment(instantPaymentObject: InstantPaymentObject): Long {
        logger.trace("createInstantPayment")

        return dataContainerTransactionDataSource.createInstantPayment(instantPaymentObject)
    }

    override fun createProbeRequiredIfNotExist(transaction: TransactionObject) {
        logger.trace("createProbeRequiredIfNotExist")

        // The existence check keys probe-required markers by idFromBase as Long. Without it, each
        // repeated call would reach probeRequired again for the same transaction.
        if (!dataContainerTransactionDataSource
                .existProbeRequiredPersistedWithThisTransactionId(transaction.idFromBase.toLong())) {

            dataContainerTransactionDataSource.probeRequired(transaction)
        }
    }

    override fun probeRequest(transaction: TransactionObject) {
        logger.trace("probeRequest")

        dataContainerTransactionDataSource.probeRequest(transaction)
    }

    override fun getProbeTryCount(transactionObject: TransactionObject): Int {
        logger.trace("getProbeTryCount(transactionObject = {})", transactionObject)

        // The count comes straight from the source for this idFromBase. It is traced both before
        // and after, so the trace log shows the input and the result.
        val probeTryCount = dataContainerTransactionDataSource.getProbeTryCount(transactionObject.idFromBase.toLong())

        logger.trace("getProbeTryCount() = {}", probeTryCount)

        return probeTryCount
    }

    override fun create(transactionObject: TransactionObject): Int {
        logger.trace("create")

        // Sub-merchant data is written only when containsSubMerchantData reports it, and always
        // before the transaction itself is saved.
        if (transactionObject.containsSubMerchantData()) {

            dataContainerMerchantDataSource.saveSubMerchant(transactionObject)
        }

        // The Long result of save is narrowed with toInt to fit the Int return type of create.
        return dataContainerTransactionDataSource.save(transactionObject).toInt()
    }

    override fun update(transactionObject: TransactionObject) {
        logger.trace("update")

        dataContainerTransactionDataSource.update(transactionObject)
    }

    override fun authorize(transactionObject: TransactionObject) {
        logger.trace("authorize")

        dataContainerTransactionDataSource.authorize(transactionObject)
    }

    override fun cancel(transactionObject: TransactionObject) {
        logger.trace("cancel")

        dataContainerTransactionDataSource.cancel(transactionObject)
    }

    override fun reversalRequest(transactionObject: TransactionObject) {
        logger.trace("reversalRequest")

        dataContainerTransactionDataSource.reversalRequest(transactionObject)
    }

    override fun createReversalRequiredIfNotExist(transactionObject: TransactionObject) {
        logger.trace("enableReversalIfNotExist")

        // Works the same way as the probe check: a reversal-required marker is written only when
        // none exists yet for this idFromBase.
        if (!dataContainerTransactionDataSource
                .existReversalRequiredPersistedWithThisTransactionId(transactionObject.idFromBase.toLong())) {

            dataContainerTransactionDataSource.reversalRequired(transactionObject)
        }
    }

    @Throws(RemoteException::class)
    override fun getLastTransactionId(): Int {
        logger.trace("getLastTransactionId")

        // A null from findLastId becomes -1, so a null result returns -1 and a result of 42
        // returns 42. A RemoteException from the source is not caught here and reaches the caller.
        return dataContainerTransactionDataSource.findLastId() ?: -1
    }

    override fun getAllTransactions(): List<TransactionObject> {
        logger.trace("getAllTransactions")

        return dataContainerTransactionDataSource.findAll()
    }

    override fun findTransactionById(idFromBase: Int): TransactionObject? {
        logger.trace("findTransactionById")

        return dataContainerTransactionDataSource.findById(idFromBase)
    }

    override fun findTransactionByFilter(filters: Map<String, String>): List<TransactionObject> {
        logger.trace("findTransactionByFilter")

        return dataContainerTransactionDataSource.findByFilter(filters)
    }

    override fun getAllTransactionsOrderByIdDesc(): List<TransactionObject> {
        logger.trace("getAllTransactionsOrderByIdDesc")

        return dataContainerTransactionDataSource.findAllOrderByIdDesc()
    }

    override fun getCandidateTransactionsToCancel(): List<TransactionObject> {
        logger.trace("getCandidateTransactionsToCancel()")

        // The list from the source is returned unchanged; the rest of this method only logs it.
        val candidateTransactionToCancel =
            dataContainerTransactionDataSource.getCandidateTransactionToCancel()

        val foundCandidateTransactionToCancelCount = candidateTransactionToCancel.size

        // An empty list logs a single message. Otherwise the method logs the count, then each
        // transaction with a 1-based index, so three results are logged as #1 to #3.
        if (foundCandidateTransactionToCancelCount > 0) {

            logger.debug("Found {} candidate transactions to cancel", foundCandidateTransactionToCancelCount)

            candidateTransactionToCancel.forEachIndexed { index, transactionObject ->

                logger.debug("transaction #{}:{}", index + 1, transactionObject)
            }

        } else {

            logger.debug("No candidate transactions to cancel found")
        }

        logger.trace("getCandidateTransactionsToCancel")

        return candidateTransactionToCancel
    }

    override fun getPendingInstantPaymentTransaction(itk: String): InstantPaymentTransactionQuery? {
        logger.trace("getPendingInstantPaymentTransaction()")

        // A null from the source is returned as it is, with no default applied.
        val pendingInstantPaymentTransaction =
            dataContainerTransactionDataSource.getPendingInstantPaymentTransaction(itk)

        logger.trace("getPendingInstantPaymentTransaction() = {}", pendingInstantPaymentTransaction)

        return pendingInstantPaymentTransaction
    }

    override fun getReversionTryCount(transactionObject: TransactionObject): Int {
        logger.trace("getReversionTryCount(transactionObject = {})", transactionObject)

        // The source reads the count by idFromBase widened to Long, in the same way as
        // getProbeTryCount.
        val reversionTryCount = dataContainerTransactionDataSource.getReversionTryCount(
            transactionObject.idFromBase.toLong()
        )

        logger.trace("getReversionTryCount() = {}", reversionTryCount)

        return reversionTryCount
    }

    companion object {

        @JvmStatic
        private val logger = StoneLogger.getLogger("TransactionRepositoryImpl")
    }
}
