package stone.providers.model.auth.capture

/** The merchant, by its sale affiliation key. */
data class MerchantInfo(val id: String)
