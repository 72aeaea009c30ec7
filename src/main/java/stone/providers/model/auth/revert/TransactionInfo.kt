package stone.providers.model.auth.revert

import java.util.Date

/** The transaction to reverse, known by its initiator key. */
data class TransactionInfo(
    val initiatorTransactionKey: String,
    val onlineTransaction: Boolean,
    val transactionAmount: String,
    val dateTime: Date
)
