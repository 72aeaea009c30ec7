/*
 * Gson-read responses from the payment order server: order creation, and the order receipt with
 * its transaction, card, instant-payment and customer parts. Gson builds these without running the
 * Kotlin constructor, so a missing key leaves even a non-null property holding null.
 */
package br.com.calnolio.sdk.android.invoice.data.domain.response

import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * transaction_status must match a TransactionStatusEnum constant name; Gson reads an unknown value
 * as null.
 */
data class CreatePaymentOrderResponse(
    @SerializedName("id") val id: String,
    @SerializedName("qrcode") val qrcode: String?,
    @SerializedName("transaction_status") val transactionStatus: TransactionStatusEnum,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("error_code") val errorCode: String?
)

/**
 * created_at and expires_at go through whatever Date adapter the Gson instance has registered;
 * card_payment and instant_payment may each be absent.
 */
data class GetPaymentOrderReceiptResponse(
    @SerializedName("id") val id: String,
    @SerializedName("status") val status: TransactionStatusEnum,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("expires_at") val expiresAt: Date,
    @SerializedName("transaction") val transaction: TransactionResponse,
    @SerializedName("payment_type") val paymentType: String?,
    @SerializedName("card_payment") val cardPayment: CardPaymentInfoResponse?,
    @SerializedName("instant_payment") val instantPayment: InstantPaymentInfoResponse?,
    @SerializedName("customer") val customer: CustomerResponse?
) {
    data class TransactionResponse(
        @SerializedName("amount") val amount: Long,
        @SerializedName("currency") val currency: String,
        @SerializedName("reference_key") val referenceKey: String?,
        @SerializedName("wallet_provider_id") val walletProviderId: String?,
        @SerializedName("wallet_provider_name") val walletProviderName: String?
    )

    data class CustomerResponse(
        @SerializedName("accountholder_name") val accountholderName: String?,
        @SerializedName("accountholder_number") val accountholderNumber: String?,
        @SerializedName("wallet_provider_name") val walletProviderName: String?,
        @SerializedName("wallet_provider_id") val walletProviderId: String?
    )
}

/**
 * auth_code is read as a number, and product as CHCK or CRDT; any other product text yields null
 * despite the non-null type.
 */
data class CardPaymentInfoResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("timestamp") val timestamp: Date?,
    @SerializedName("auth_code") val authCode: Long?,
    @SerializedName("product") val product: ProductResponseEnum,
    @SerializedName("brand") val brand: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("card_last_four_digits") val cardLastFourDigits: String
) {
    enum class ProductResponseEnum { CHCK, CRDT }
}
