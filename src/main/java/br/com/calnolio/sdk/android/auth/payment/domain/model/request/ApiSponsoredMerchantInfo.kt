package br.com.calnolio.sdk.android.auth.payment.domain.model.request

/**
 * Every field is non-null text; absent data must be supplied as some string by the implementer.
 */
interface ApiSponsoredMerchantInfo {
    val buildingNumber: String
    val city: String
    val countryCode: String
    val email: String
    val legalName: String
    val merchantCategoryCode: String
    val neighborhood: String
    val paymentGatewayId: String
    val phone: String
    val postalAddress: String
    val registeredIdentifier: String
    val siteUrl: String
    val state: String
    val streetName: String
    val taxIdentificationNumber: String
    val taxIdentificationType: String
}
