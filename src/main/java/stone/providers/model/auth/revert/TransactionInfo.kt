/*
 * Adapts a transaction known by its initiator key to the reversal API's transaction shape.
 */
package stone.providers.model.auth.revert

import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiTransactionInfo
import java.util.Date

/** The transaction to reverse, known by its initiator key only. */
data class TransactionInfo(
    override val initiatorTransactionKey: String,
    val onlineTransaction: Boolean,
    val transactionAmount: String,
    val dateTime: Date
) : ApiTransactionInfo {
    /**
     * The reversal identifies the transaction by initiator key alone, so the transaction key is
     * always empty.
     */
    override val transactionKey: String get() = ""
    /**
     * The online flag is sent as the capture flag.
     */
    override val isCapture: Boolean get() = onlineTransaction
    override val amount: String get() = transactionAmount
    override val transactionDateTime: Date get() = dateTime
}
