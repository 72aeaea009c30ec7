package br.com.calnolio.selvetix.datacontainer.api.reversal

import java.util.Date

/** Transaction idTransaction needs a reversal, for operationCode, since it was left in transactionState. */
data class ReversalRequired(val idTransaction: Int, val transactionState: String, val date: Date, val operationCode: Int)

/** One reversal tried for transaction idTransaction, and how it ended. */
data class ReversalRequest(val idTransaction: Int, val status: Status, val transactionDate: Date) {
    /**
     * The resolver stores these by name.
     */
    enum class Status { SUCCESS, ERROR }
}

interface ReversalApi {
    fun saveReversalRequest(request: ReversalRequest): Long
    fun enableReversal(required: ReversalRequired): Long
    /**
     * Null when no reversal is recorded for the transaction.
     */
    fun getReversalRequired(transactionId: Long): ReversalRequired?
}
