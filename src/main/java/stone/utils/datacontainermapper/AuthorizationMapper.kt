/*
 * Builds a data-container authorization from a stored transaction, using an empty code when
 * authorizationCode is null and parsing the separate date and time strings into one Date.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.authorization.Authorization
import stone.database.transaction.TransactionObject

fun TransactionObject.toAuthorization(): Authorization =
        Authorization(
                id = this.idFromBase,
                acquirerTransactionKey = this.acquirerTransactionKey,
                amount = this.amount,
                code = this.authorizationCode ?: "",
                date = dateStringToDate(this.date, this.time)
        )
