package stone.providers.model.auth.revert

/** The merchant, by its sale affiliation key. */
data class MerchantInfo(val saleAffiliationKey: String)
