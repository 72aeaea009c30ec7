package stone.providers.model.auth.payment

import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiSponsoredMerchantInfo

/**
 * Every field is nullable and private, so callers read values only through the
 * ApiSponsoredMerchantInfo getters; a missing value stays null rather than becoming an empty
 * string.
 */
data class SubMerchantInfo(
    private val city: String?,
    private val postalAddress: String?,
    private val streetName: String?,
    private val taxIdentificationNumber: String?,
    private val registeredIdentifier: String?,
    private val merchantCategoryCode: String?,
    private val legalName: String?,
    private val taxIdentificationType: String?,
    private val phone: String?,
    private val countryCode: String?,
    private val state: String?,
    private val neighborhood: String?,
    private val siteUrl: String?,
    private val email: String?,
    private val buildingNumber: String?,
    private val paymentGatewayId: String?

): ApiSponsoredMerchantInfo{

    /**
     * Each override returns its constructor value unchanged, with no trimming, validation or
     * defaulting.
     */
    override fun getCity(): String? {
        return this.city
    }

    override fun getPostalAddress(): String? {
        return this.postalAddress
    }

    override fun getStreetName(): String? {
        return this.streetName
    }

    /**
     * The number is passed through as given; nothing here checks it against taxIdentificationType.
     */
    override fun getTaxIdentificationNumber(): String? {
        return this.taxIdentificationNumber
    }

    override fun getRegisteredIdentifier(): String? {
        return this.registeredIdentifier
    }

    override fun getMerchantCategoryCode(): String? {
        return this.merchantCategoryCode
    }

    override fun getLegalName(): String? {
        return this.legalName
    }

    override fun getTaxIdentificationType(): String? {
        return this.taxIdentificationType
    }

    override fun getPhone(): String? {
        return this.phone
    }

    override fun getCountryCode(): String? {
        return this.countryCode
    }

    override fun getState(): String? {
        return this.state
    }

    override fun getNeighborhood(): String? {
        return this.neighborhood
    }

    override fun getSiteUrl(): String? {
        return this.siteUrl
    }

    override fun getEmail(): String? {
        return this.email
    }

    override fun getBuildingNumber(): String? {
        return this.buildingNumber
    }

    /**
     * Data class equality and copy also cover these private fields, so two instances with the same
     * sixteen values compare equal.
     */
    override fun getPaymentGatewayId(): String? {
        return this.paymentGatewayId
    }
}
