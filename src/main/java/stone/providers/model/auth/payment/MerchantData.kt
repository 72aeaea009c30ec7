package stone.providers.model.auth.payment

import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiMerchantInfo

/** The merchant as the authoriser knows it: its short name and sale affiliation key. */
data class MerchantData(override val shortName: String, override val id: String) : ApiMerchantInfo
