package br.com.calnolio.sdk.android.auth.payment.domain.model.request

/**
 * Every field is nullable text; an absent field is left out of the request.
 */
interface ApiSponsoredMerchantInfo {
    val buildingNumber: String?
    val city: String?
    val countryCode: String?
    val email: String?
    val legalName: String?
    val merchantCategoryCode: String?
    val neighborhood: String?
    val paymentGatewayId: String?
    val phone: String?
    val postalAddress: String?
    val registeredIdentifier: String?
    val siteUrl: String?
    val state: String?
    val streetName: String?
    val taxIdentificationNumber: String?
    val taxIdentificationType: String?
}
