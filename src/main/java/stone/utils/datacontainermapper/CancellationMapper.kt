/*
 * Builds a data-container cancellation from a stored transaction's key and amount, with its date
 * and time strings parsed together into one Date.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.cancellation.Cancellation
import stone.database.transaction.TransactionObject

fun TransactionObject.toCancellation(): Cancellation =
        Cancellation(
                acquirerTransactionKey = this.acquirerTransactionKey,
                amount = this.amount,
                date = dateStringToDate(this.date, this.time)
        )
