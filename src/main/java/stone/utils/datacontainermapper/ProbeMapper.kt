/*
 * Builds probe messages from a stored transaction, using the operation code constant declared with
 * the reversal mappers and the same date conversion.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeRequest
import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeRequired

import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.TransactionObject

/**
 * transactionState carries the enum constant's name verbatim.
 */
fun TransactionObject.toProbeRequired(): ProbeRequired = ProbeRequired(
    idTransaction = idFromBase,
    transactionState = transactionStatus.name,
    date = dateStringToDate(date, time),
    operationCode = UNKNOWN_REASON
)

/**
 * Status is SUCCESS only for a REVERSED transaction, and every other status maps to ERROR.
 */
fun TransactionObject.toProbeRequest(): ProbeRequest = ProbeRequest(
    idTransaction = idFromBase,
    status = if (transactionStatus == TransactionStatusEnum.REVERSED) ProbeRequest.Status.SUCCESS else ProbeRequest.Status.ERROR,
    transactionDate = dateStringToDate(date, time)
)
