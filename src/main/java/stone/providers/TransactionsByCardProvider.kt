package stone.providers

import android.content.Context
import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject
import stone.utils.card.CardUtil

/**
 * Base of the providers that read a card and find the stored transactions made with it; the
 * found transactions are left in [transactionObjects].
 */
abstract class TransactionsByCardProvider(context: Context) : BaseProvider(context) {
    @JvmField
    val transactionObjects: MutableList<TransactionObject> = ArrayList()

    /** Stored numbers are kept formatted, so the read PAN is formatted the same way before comparing. */
    protected fun setTransactionsByPan(pan: String?) {
        val number = CardUtil().formatCreditCard(pan)
        // Appends to the list, so a second call adds the same matches again. Every stored
        // transaction is loaded and then filtered in memory.
        transactionObjects.addAll(TransactionDAO(context).getAllTransactions().filter { it.cardHolderNumber == number })
    }

    abstract fun abort()
}
