/*
 * Turns a stored transaction into the invoice request's payment info. getPaymentInfo reads the
 * wrapped object and hands each field to a private mapper. Card types become a card payment with a
 * matching product, PIX and instant payment get their own payment type and no product, and only
 * credit carries installment details.
 */
package stone.database.transaction

import br.com.calnolio.sdk.android.invoice.domain.model.Installment
import br.com.calnolio.sdk.android.invoice.domain.model.PaymentCardType
import br.com.calnolio.sdk.android.invoice.domain.model.PaymentTypeEnum
import br.com.calnolio.sdk.android.invoice.domain.model.request.PaymentInfo
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.application.xml.enums.InstalmentTypeEnum

class PaymentInfoBuilder(private val obj: TransactionObject) {
    companion object {
        const val CURRENCY_DEFAULT = "986"
    }
    /**
     * The amount is converted to a Long, and the installment block is built only for CREDIT, so
     * every other type sends null.
     */
    fun getPaymentInfo(): PaymentInfo = with(obj) {
        PaymentInfo(
            initiatorTransactionKey,
            "",
            amount = amount.toLong(),
            currency = getCurrencyCode(this),
            paymentType = mapPaymentTypeEnum(typeOfTransaction),
            product = mapPaymentCardType(typeOfTransaction),
            installment = if (typeOfTransaction == TypeOfTransactionEnum.CREDIT)
                mapInstallment(instalmentType, instalmentTransaction)
            else null
        )
    }

    // Falls back to the default currency when the user's code is missing or not numeric
    private fun getCurrencyCode(obj: TransactionObject) = try {
        // A value outside the Short range, such as "40000", also throws and lands in the fallback,
        // while "0986" parses to 986.
        obj.userModel.currencyCode.toShort()
    } catch (e: Exception) {
        CURRENCY_DEFAULT.toShort()
    }

    /**
     * This has no else branch, so the compiler requires a case for each enum constant, and a new
     * transaction type must be mapped here.
     */
    private fun mapPaymentTypeEnum(type: TypeOfTransactionEnum) = when (type) {
        TypeOfTransactionEnum.CREDIT,
        TypeOfTransactionEnum.DEBIT,
        TypeOfTransactionEnum.VOUCHER -> PaymentTypeEnum.CARD_PAYMENT

        TypeOfTransactionEnum.PIX -> PaymentTypeEnum.PIX
        TypeOfTransactionEnum.INSTANT_PAYMENT -> PaymentTypeEnum.INSTANT_PAYMENT
    }

    /**
     * PIX and INSTANT_PAYMENT fall into else and yield a null product.
     */
    private fun mapPaymentCardType(type: TypeOfTransactionEnum) = when (type) {
        TypeOfTransactionEnum.CREDIT -> PaymentCardType.CREDIT
        TypeOfTransactionEnum.DEBIT -> PaymentCardType.DEBIT
        TypeOfTransactionEnum.VOUCHER -> PaymentCardType.VOUCHER
        else -> null
    }

    /**
     * The count is copied straight from the enum, and each installment type maps one-to-one, None
     * included.
     */
    private fun mapInstallment(type: InstalmentTypeEnum, info: InstalmentTransactionEnum) = Installment(
        installmentType = when (type) {
            InstalmentTypeEnum.Issuer-> Installment.InstallmentType.ISSUER
            InstalmentTypeEnum.Merchant -> Installment.InstallmentType.MERCHANT
            InstalmentTypeEnum.None -> Installment.InstallmentType.NONE
        },
        installmentNumber = info.count
    )
}
