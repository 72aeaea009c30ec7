/*
 * Tells whether a transaction is already stored locally, looking it up by acquirer transaction key
 * when present and otherwise by initiator transaction key.
 */
package stone.providers

import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject

fun CancellationProvider.isTransactionInDatabase(transactionObject: TransactionObject): Boolean {
    transactionObject.acquirerTransactionKey?.let {
        return TransactionDAO(this.context).findTransactionWithAtk(it) != null
    }
    // Reached only when the acquirer key is null; a present but unmatched acquirer key returns
    // false without this lookup.
    transactionObject.initiatorTransactionKey?.let {
        return TransactionDAO(this.context).findTransactionWithInitiatorTransactionKey(it) != null
    }
    return false
}
