package br.com.calnolio.sdk.android.owl.domain.model

/**
 * How an e-mail is shipped.
 */
enum class ShippingType { SENDGRID_HTML }

/**
 * Who sends (from) and who receives (to) the e-mail, and how it is shipped.
 */
class ShippingConfig(val mode: ShippingType, from: String, to: List<String>) {
    /**
     * The constructor's from and to are exposed as source and destination.
     */
    val source = from
    val destination = to
}

/**
 * Which copy a receipt is, the merchant's or the client's.
 */
enum class ReceiptType { MERCHANT, CLIENT }

/**
 * What a receipt e-mail shows, already formatted for printing; amounts are decimal text such as
 * "10.5".
 */
data class ReceiptData(
    val merchantName: String,
    val line: String,
    val column: String,
    val transactionDate: String,
    val transactionTime: String,
    val typeOfTransaction: String,
    val amount: String,
    val cardBrand: String,
    val cardNumber: String,
    val merchantDocumentNumber: String,
    val taxIdentificationType: String,
    val deviceSerialNumber: String?,
    val sdkVersion: String,
    val cardHolderName: String,
    val authorizationCode: String,
    val typeOfInstallment: String,
    val installmentAmount: String,
    val currency: String,
    val subMerchantName: String?,
    val subMerchantDocument: String?,
    val receiptType: ReceiptType,
    val acquirerTransactionKey: String,
    val appLabel: String,
    val wasApprovedWithPin: String,
    val isSignatureNeeded: Boolean,
    val signature: String?,
    val aid: String?,
    val arcq: String?
) {
    /**
     * These are read-only aliases: transactionValue is amount and transactionDetailValue is
     * installmentAmount, read on each access.
     */
    val transactionValue get() = amount
    val transactionDetailValue get() = installmentAmount
}
