package stone.providers.model.auth.payment

import stone.application.enums.CardBrandEnum
import stone.application.enums.TypeOfTransactionEnum

/** The sale itself: local id, type, amount, keys, instalments and card brand. */
data class TransactionDetail(
    val idFromBase: Int,
    val isFallbackTransaction: Boolean,
    val typeOfTransactionEnum: TypeOfTransactionEnum,
    val amount: String,
    val initiatorTransactionKey: String,
    val transactionReference: String,
    val instalmentData: InstalmentData?,
    val cardBrand: CardBrandEnum?
)
