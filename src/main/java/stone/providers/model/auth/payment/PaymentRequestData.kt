/*
 * Holds mutable card payment request fields; cardholder name defaults to empty, while
 * magnetic-stripe and chip data default to null.
 */
package stone.providers.model.auth.payment

data class PaymentRequestData(
    var pan: String,
    var expiryDate: String,
    var sequenceNumber: String,
    var cardHolderName: String = "",
    var cardDataEntryMode: EntryModeEnum,
    var magStripeData: MagStripeData? = null,
    var iccData: IccData? = null,
    var authenticationData: AuthenticationData,
    var transactionDetail: TransactionDetail
)
