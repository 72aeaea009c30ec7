/*
 * Maps SDK transaction types to data-container types and parses type names back into the SDK enum.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType

import stone.application.enums.TypeOfTransactionEnum

fun TypeOfTransactionEnum.toDataContainerTransactionType() = when (this) {
    TypeOfTransactionEnum.CREDIT -> TransactionType.CREDIT
    TypeOfTransactionEnum.DEBIT -> TransactionType.DEBIT
    TypeOfTransactionEnum.VOUCHER -> TransactionType.VOUCHER
    // PIX and INSTANT_PAYMENT collapse into one type, so a round trip through the name returns
    // INSTANT_PAYMENT, never PIX.
    TypeOfTransactionEnum.PIX,
    TypeOfTransactionEnum.INSTANT_PAYMENT -> TransactionType.INSTANT_PAYMENT
}

/**
 * Unknown names, lower-case ones included, throw IllegalStateException from error().
 */
fun String.toSdkTransactionType() = when (this) {
    "CREDIT" -> TypeOfTransactionEnum.CREDIT
    "DEBIT" -> TypeOfTransactionEnum.DEBIT
    "VOUCHER" -> TypeOfTransactionEnum.VOUCHER
    "INSTANT_PAYMENT" -> TypeOfTransactionEnum.INSTANT_PAYMENT
    else -> error("transaction type $this not exists.")
}
