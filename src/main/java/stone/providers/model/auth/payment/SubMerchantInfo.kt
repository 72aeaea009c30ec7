package stone.providers.model.auth.payment

import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiSponsoredMerchantInfo

/**
 * Every field is nullable; a missing value stays null rather than becoming an empty string.
 */
data class SubMerchantInfo(
    override val city: String?,
    override val postalAddress: String?,
    override val streetName: String?,
    override val taxIdentificationNumber: String?,
    override val registeredIdentifier: String?,
    override val merchantCategoryCode: String?,
    override val legalName: String?,
    override val taxIdentificationType: String?,
    override val phone: String?,
    override val countryCode: String?,
    override val state: String?,
    override val neighborhood: String?,
    override val siteUrl: String?,
    override val email: String?,
    override val buildingNumber: String?,
    override val paymentGatewayId: String?

): ApiSponsoredMerchantInfo
