package stone.application.interfaces

import stone.database.transaction.TransactionObject

/**
 * Delivers the reversal or payment transaction once its pending status has been probed.
 */
interface ProbePendingReversalPaymentCallback {

    /**
     * Receives the Reversal/Payment transaction with its updated status
     */
    fun onTransactionStatusUpdated(transactionObject: TransactionObject?)
}
