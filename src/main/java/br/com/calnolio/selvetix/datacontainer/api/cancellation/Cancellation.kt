package br.com.calnolio.selvetix.datacontainer.api.cancellation

import java.util.Date

/** A cancellation of the transaction the acquirer knows by acquirerTransactionKey. */
data class Cancellation(val acquirerTransactionKey: String?, val amount: String?, val date: Date)

/**
 * Cancellations are only ever inserted; this API has no update.
 */
interface CancellationApi {
    fun saveCancel(cancellation: Cancellation): Long
}
