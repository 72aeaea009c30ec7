/*
 * Builds reversal messages from a stored transaction: a required notice carrying its state and a
 * fixed operation code, and a request whose status reflects whether the transaction reached
 * REVERSED.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalRequest
import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalRequired

import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.TransactionObject

/**
 * Also used by the probe mappers in this package.
 */
const val UNKNOWN_REASON: Int = 4001

fun TransactionObject.toReversalRequired(): ReversalRequired = ReversalRequired(
    idTransaction = idFromBase,
    transactionState = transactionStatus.name,
    date = dateStringToDate(date, time),
    operationCode = UNKNOWN_REASON
)

fun TransactionObject.toReversalRequest(): ReversalRequest = ReversalRequest(
    idTransaction = idFromBase,
    status = if (transactionStatus == TransactionStatusEnum.REVERSED) ReversalRequest.Status.SUCCESS else ReversalRequest.Status.ERROR,
    transactionDate = dateStringToDate(date, time)
)
