package stone.providers.model.auth.cancel

/** The merchant, by its sale affiliation key. */
data class MerchantInfo(val id: String)
