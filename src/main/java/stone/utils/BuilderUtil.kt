/*
 * Maps a transaction type and an instalment plan to receipt labels. A null type gives an empty
 * label, while a null or single instalment gives no label at all.
 */
package stone.utils

import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TypeOfTransactionEnum

/**
 * Receipt texts for a transaction's type and instalments.
 */
object BuilderUtil {
    @JvmStatic
    fun getTypeOfTransaction(typeOfTransaction: TypeOfTransactionEnum?): String = when (typeOfTransaction) {
        TypeOfTransactionEnum.CREDIT -> "CRÉDITO"
        TypeOfTransactionEnum.DEBIT -> "DÉBITO"
        TypeOfTransactionEnum.VOUCHER -> "VOUCHER"
        TypeOfTransactionEnum.PIX, TypeOfTransactionEnum.INSTANT_PAYMENT -> "PIX"
        null -> ""
    }

    /** Null for a single payment. */
    @JvmStatic
    fun getTypeOfInstallment(instalment: InstalmentTransactionEnum?): String? = when {
        instalment == null || instalment == InstalmentTransactionEnum.ONE_INSTALMENT -> null
        // The interest flag picks issuer wording over store wording; for example, a count of 3
        // with interest set reads "PARCELADO EMISSOR 3x".
        instalment.interest -> "PARCELADO EMISSOR ${instalment.count}x"
        else -> "PARCELADO LOJA ${instalment.count}x"
    }
}
