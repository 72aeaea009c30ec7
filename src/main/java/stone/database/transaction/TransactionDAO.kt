/*
 * Reads transactions through a TransactionRepository, which is resolved from the SDK's Koin
 * container when the DAO is constructed. Each lookup by a single key builds a one-entry filter map
 * and keeps only the first match.
 */
package stone.database.transaction

import android.content.Context
import android.os.RemoteException
import stone.application.StoneStart
import stone.repository.transaction.TransactionRepository

class TransactionDAO constructor(context: Context) {

    private var repository: TransactionRepository =
        StoneStart.sdkKoinStarter.get().get<TransactionRepository>()


    @Throws(RemoteException::class)
    fun getLastTransactionId(): Int = repository.getLastTransactionId()

    fun getAllTransactions(): List<TransactionObject> = repository.getAllTransactions()

    fun findTransactionWithId(transactionId: Int): TransactionObject? = repository.findTransactionById(transactionId)

    /**
     * The filter keys authorization_code, atk and itk are passed to the repository exactly as
     * written.
     */
    fun findTransactionWithAuthorizationCode(authorizationCode: String): TransactionObject? {
        return getSingleTransactionObject(
            mapOf(Pair("authorization_code", authorizationCode)))
    }

    fun findTransactionWithAtk(atk: String): TransactionObject? {
        return getSingleTransactionObject(
            mapOf(Pair("atk", atk)))
    }

    fun findTransactionWithInitiatorTransactionKey(initiatorTransactionKey: String): TransactionObject? {
        return getSingleTransactionObject(
            mapOf(Pair("itk", initiatorTransactionKey)))
    }

    fun findTransactionByFilter(filters: Map<String, String>): List<TransactionObject> {
        return repository.findTransactionByFilter(filters);
    }

    fun getAllTransactionsOrderByIdDesc(): List<TransactionObject> = repository.getAllTransactionsOrderByIdDesc()

    /**
     * This returns null when nothing matches, and when several rows match, the first in the
     * repository's returned order wins.
     */
    private fun getSingleTransactionObject(filters: Map<String, String>):  TransactionObject? {
        val transactions = findTransactionByFilter(filters)
        return when {
            transactions.isEmpty() -> null
            else -> transactions[0]
        }
    }
}
