/*
 * Looks up a merchant by stone code through the data container's merchant API. It maps the result
 * into a MerchantInfoRequest, copying the identifying fields and taking the city from the
 * merchant's address.
 */
package br.com.calnolio.sdk.android.invoice.data.repository

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantApi
import br.com.calnolio.sdk.android.invoice.data.domain.request.MerchantInfoRequest
import org.slf4j.LoggerFactory

internal class MerchantRepository(
    private val dataContainerApiProvider: ApiProvider,
) {

    companion object {
        private val logger = LoggerFactory.getLogger(
            "MerchantRepository"
        )
    }

    /**
     * Resolved from the provider on the first lookup and reused after that.
     */
    private val merchantApi: MerchantApi by lazy { dataContainerApiProvider.merchantApi }

    fun getByStoneCode(stoneCode: String): MerchantInfoRequest {
        logger.trace("getByStoneCode(stoneCode = {})", stoneCode)
        // If getMerchant returns null, this line throws NullPointerException; there is no
        // fallback.
        return merchantApi.getMerchant(stoneCode)!!
            .run {
                MerchantInfoRequest(
                    sak = sak,
                    stoneCode = this.stoneCode,
                    displayName = displayName,
                    taxIdentificationNumber = taxIdentificationNumber,
                    city = address.city,
                    mcc = mcc,
                    affiliationKey = affiliationKey
                )
            }.also {
                logger.trace("getByStoneCode = {}", it)
            }
    }

}
