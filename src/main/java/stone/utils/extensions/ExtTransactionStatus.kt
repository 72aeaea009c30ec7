package stone.utils.extensions

import stone.application.enums.CancellationReasonEnum
import stone.application.enums.TransactionStatusEnum

/** Statuses of a transaction that went wrong and may still need a reversal. */
fun TransactionStatusEnum.isTransactionError(): Boolean =
    this == TransactionStatusEnum.TECHNICAL_ERROR || this == TransactionStatusEnum.WITH_ERROR ||
        this == TransactionStatusEnum.PENDING_REVERSAL

/** Why a transaction in this status is cancelled: a failure, or the customer's wish; null for others. */
val TransactionStatusEnum.cancellationReason: CancellationReasonEnum?
    get() = when {
        // Checked first, so every error status maps to a suspected malfunction. APPROVED is not an
        // error status, so the two branches never overlap.
        isTransactionError() -> CancellationReasonEnum.SUSPECTED_MALFUNCTION
        // Only an approved transaction is cancelled at the customer's request.
        this == TransactionStatusEnum.APPROVED -> CancellationReasonEnum.CUSTOMER_CANCELLATION
        else -> null
    }
