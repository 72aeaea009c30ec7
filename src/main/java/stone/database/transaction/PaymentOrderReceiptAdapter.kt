/*
 * Adapts a payment order receipt from the invoice SDK into the SDK's own models: display data, an
 * online result, field updates on a TransactionObject, and an InstantPaymentObject. Card and
 * instant payment receipts are the two subtypes handled, and fill and toInstantPaymentObject throw
 * IllegalStateException for any other. Only processResult uses the optional builder passed to the
 * constructor. Each call recomputes its result from the wrapped receipt, so the methods can be
 * called in any order.
 */
package stone.database.transaction

import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.TransactionData
import br.com.calnolio.sdk.android.invoice.domain.model.response.CardPaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.InstantPaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.PaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum
import stone.application.enums.EntryMode

class PaymentOrderReceiptAdapter(
    private val transactionId: Int,
    private val transTypeEnum: TransTypeEnum,
    private val data: PaymentOrderReceipt,
    private val builder: PaymentOnlineResult.PaymentOnlineResultBuilder? = null
) {
    /**
     * A card receipt shows its last four digits behind the mask, so digits 4321 give "****4321",
     * while any other receipt gets a fixed eight-asterisk PAN. The holder name falls back to an
     * empty string when it is absent.
     */
    fun getTransactionData() = TransactionData(
        transTypeEnum,
        if (data is CardPaymentOrderReceipt) MASKED_PAN + data.cardPaymentData.cardLastFourDigits
        else "********",
        if (data is CardPaymentOrderReceipt) data.customer.accountholderName.orEmpty()
        else if (data is InstantPaymentOrderReceipt) data.customer?.accountholderName.orEmpty()
        else "",
    )
    fun processResult(): PaymentOnlineResult {
        // This forces a non-null builder, so calling it on an adapter built without one throws
        // NullPointerException. After this line builder is smart-cast to non-null for the rest of
        // the method.
        builder!!

        // PAID approves and EXPIRED and REFUSED deny. Every other status, including CREATED,
        // RESERVED and REFUNDED, is reported as FAILED here, even though fill records CREATED and
        // RESERVED as pending.
        when(data.status) {
            TransactionStatusEnum.PAID -> { builder.onlineResult(
                PaymentOnlineResult.OnlineResultEnum.APPROVED
            ) }
            TransactionStatusEnum.EXPIRED -> { builder.onlineResult(
                PaymentOnlineResult.OnlineResultEnum.DENIED
            ) }
            TransactionStatusEnum.REFUSED -> { builder.onlineResult(
                PaymentOnlineResult.OnlineResultEnum.DENIED
            ) }
            else -> { builder.onlineResult(
                PaymentOnlineResult.OnlineResultEnum.FAILED
            ) }
        }

        builder.cardPan(getTransactionData().pan)
        builder.cardHolderName(getTransactionData().cardHolderName)

        // Authorization and result codes exist only on card receipts, and a null authCode stays
        // null rather than becoming the text "null".
        if (data is CardPaymentOrderReceipt) {
            builder.authorizationCode(data.cardPaymentData.authCode?.toString())
            builder.resultCode(data.cardPaymentData.message)
        }

        return builder.build()
    }

    fun fill(transactionObject: TransactionObject) {
        // This covers all seven receipt statuses with no else, so adding a status to the enum
        // breaks compilation until it is mapped here. REFUNDED is stored as declined and FAILED as
        // with-error.
        transactionObject.transactionStatus = when(data.status) {
            TransactionStatusEnum.PAID -> {
                stone.application.enums.TransactionStatusEnum.APPROVED
            }
            TransactionStatusEnum.EXPIRED -> {
                stone.application.enums.TransactionStatusEnum.DECLINED
            }
            TransactionStatusEnum.REFUSED -> {
                stone.application.enums.TransactionStatusEnum.DECLINED
            }
            TransactionStatusEnum.CREATED,
            TransactionStatusEnum.RESERVED -> {
                stone.application.enums.TransactionStatusEnum.PENDING
            }
            TransactionStatusEnum.REFUNDED -> stone.application.enums.TransactionStatusEnum.DECLINED
            TransactionStatusEnum.FAILED -> stone.application.enums.TransactionStatusEnum.WITH_ERROR
        }

        // Status and holder name are written before the type check, so an unsupported receipt
        // still leaves them updated on the object when the else branch throws.
        transactionObject.cardHolderName = getTransactionData().cardHolderName
        when (data) {
            is CardPaymentOrderReceipt -> {
                // The number stored here is the masked last-four form from getTransactionData.
                transactionObject.cardHolderNumber = getTransactionData().pan
                transactionObject.authorizationCode = data.cardPaymentData.authCode?.toString()
                transactionObject.cardBrandName = data.cardPaymentData.brand
            }

            is InstantPaymentOrderReceipt -> {
                // For instant payments the wallet provider name fills the brand field, and it is
                // null when the receipt has no customer.
                transactionObject.cardBrandName = data.customer?.walletProviderName
                transactionObject.idEndToEnd = data.instantPaymentData.paymentId
            }

            else -> {
                error("State is invalid, invoice is not CardPaymentOrderReceipt nor InstantPaymentOrderReceipt")
            }
        }
        // Both receipt types are recorded with QR code entry mode.
        transactionObject.entryMode = EntryMode.QRCODE
    }

    /**
     * Both subtypes copy the shared order fields, with the amount stored as a string and the
     * currency converted with toInt.
     */
    fun toInstantPaymentObject() = when(data) {
        is InstantPaymentOrderReceipt -> {
            // A receipt without a customer gets a default-constructed CustomerData instead of
            // null.
            InstantPaymentObject(
                transactionId = transactionId,
                paymentOrderId = data.id,
                paymentType = data.paymentType,
                createdAt = data.createdAt,
                expiresAt = data.expiresAt,
                amount = data.transaction.amount.toString(),
                currency = data.transaction.currency.toInt(),
                walletProviderId = data.transaction.walletProviderId.orEmpty(),
                walletProviderName = data.transaction.walletProviderName.orEmpty(),
                customer = data.customer?.let { customer ->
                    InstantPaymentObject.CustomerData(
                        walletProviderName = customer.walletProviderName.orEmpty(),
                        walletProviderId = customer.walletProviderId.orEmpty(),
                        accountholderNumber = customer.accountholderNumber.orEmpty(),
                        accountholderName = customer.accountholderName.orEmpty()
                    )
                } ?: InstantPaymentObject.CustomerData(),
                data = InstantPaymentObject.InstantPaymentData(
                    id = data.instantPaymentData.id,
                    refusedAt = data.instantPaymentData.refusedAt,
                    approvedAt = data.instantPaymentData.approvedAt,
                    fee = data.instantPaymentData.fee,
                    amount = data.instantPaymentData.amount.toString(),
                    createdAt = data.instantPaymentData.createdAt
                )
            )
        }

        is CardPaymentOrderReceipt -> {
            // The card receipt's customer is read without null checks, and no instant-payment data
            // is passed, so that argument takes the constructor's default.
            InstantPaymentObject(
                transactionId = transactionId,
                paymentOrderId = data.id,
                paymentType = data.paymentType,
                createdAt = data.createdAt,
                expiresAt = data.expiresAt,
                amount = data.transaction.amount.toString(),
                currency = data.transaction.currency.toInt(),
                walletProviderId = data.transaction.walletProviderId.orEmpty(),
                walletProviderName = data.transaction.walletProviderName.orEmpty(),
                customer = InstantPaymentObject.CustomerData(
                    walletProviderName = data.customer.walletProviderName.orEmpty(),
                    walletProviderId = data.customer.walletProviderId.orEmpty(),
                    accountholderNumber = data.customer.accountholderNumber.orEmpty(),
                    accountholderName = data.customer.accountholderName.orEmpty()
                ),
            )
        }

        else -> {
            error("State is invalid, invoice is not CardPaymentOrderReceipt nor InstantPaymentOrderReceipt")
        }
    }

    companion object {
        private const val MASKED_PAN = "****"
    }
}
