/*
 * Declares the storage operations for card transactions and instant payments: saving and updating
 * records, recording authorization, cancellation and reversal steps, reading transactions back by
 * id, filter or order, and counting probe and reversal attempts per transaction.
 */
package stone.repository.transaction

import android.os.RemoteException
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstantPaymentTransactionQuery
import stone.database.transaction.InstantPaymentObject
import stone.database.transaction.TransactionObject

interface TransactionRepository {
    fun updateInstantPayment(id: Long, instantPaymentObject: InstantPaymentObject): Boolean
    fun createInstantPayment(instantPaymentObject: InstantPaymentObject): Long
    /**
     * The IfNotExist variants look for an existing record keyed by the transaction's idFromBase
     * and write a new one only when none is found.
     */
    fun createProbeRequiredIfNotExist(transaction: TransactionObject)
    fun probeRequest(transaction: TransactionObject)
    fun getProbeTryCount(transaction: TransactionObject): Int
    fun create(transactionObject: TransactionObject): Int
    fun update(transactionObject: TransactionObject)
    fun authorize(transactionObject: TransactionObject)
    fun cancel(transactionObject: TransactionObject)
    fun reversalRequest(transactionObject: TransactionObject)
    fun createReversalRequiredIfNotExist(transactionObject: TransactionObject)
    @Throws(RemoteException::class)
    fun getLastTransactionId(): Int
    fun getAllTransactions(): List<TransactionObject>
    fun findTransactionById(idFromBase: Int): TransactionObject?
    fun findTransactionByFilter(filters: Map<String, String>): List<TransactionObject>
    fun getAllTransactionsOrderByIdDesc(): List<TransactionObject>
    fun getCandidateTransactionsToCancel(): List<TransactionObject>
    fun getPendingInstantPaymentTransaction(itk: String): InstantPaymentTransactionQuery?
    fun getReversionTryCount(transactionObject: TransactionObject): Int
}
