/*
 * Models the acquirer's authorization of a transaction and the contract that stores one, returning
 * a Long.
 */
package br.com.calnolio.selvetix.datacontainer.api.authorization

import java.util.Date

/** The acquirer's authorization of transaction id. */
data class Authorization(val id: Int, val acquirerTransactionKey: String?, val amount: String?, val code: String, val date: Date)

interface AuthorizationApi {
    fun saveAuthorization(authorization: Authorization): Long
}
