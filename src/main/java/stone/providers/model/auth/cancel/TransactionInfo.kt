/*
 * Transaction fields forwarded by CancellationApiRequest. Currency defaults to "986", and amount
 * stays a String.
 */
package stone.providers.model.auth.cancel

import java.util.Date

data class TransactionInfo(
    val transactionKey: String,
    val initiatorTransactionKey: String,
    val isCapture: Boolean,
    val currency: String = "986",
    val amount: String,
    val transactionDateTime: Date,
)
