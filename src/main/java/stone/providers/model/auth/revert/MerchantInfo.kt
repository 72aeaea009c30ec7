package stone.providers.model.auth.revert

import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiMerchantInfo

/** The merchant, by its sale affiliation key. */
data class MerchantInfo(val saleAffiliationKey: String) : ApiMerchantInfo {
    /**
     * The API's merchant id is the sale affiliation key.
     */
    override val id: String get() = saleAffiliationKey
}
