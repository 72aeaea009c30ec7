package br.com.calnolio.sdk.android.auth.payment.domain.model.request

import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiTransaction

interface ApiRequest {
    val platformName: String
    val appInfo: ApiAppInfo
    val merchantInfo: ApiMerchantInfo
    val encryptionData: ApiEncryptionData
    /**
     * Defaults to null, so implementations without a sponsored merchant need not override it.
     */
    val sponsoredMerchantInfo: ApiSponsoredMerchantInfo?
        get() = null
    val pinPadInfo: ApiPinPadInfo
    val transaction: ApiTransaction
    val card: ApiCard
}
