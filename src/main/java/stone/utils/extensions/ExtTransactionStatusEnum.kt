package stone.utils.extensions

import stone.application.enums.TransactionStatusEnum

/** A technical error or an error found after the authorisation, which the transaction must be reversed for. */
fun TransactionStatusEnum.isTransactionError(): Boolean =
    this == TransactionStatusEnum.TECHNICAL_ERROR || this == TransactionStatusEnum.WITH_ERROR
