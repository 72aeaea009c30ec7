/*
 * Saves a merchant by converting it with toMerchantCommand and handing the result to the data
 * container's merchant API.
 */
package br.com.calnolio.sdk.android.activation.data.repository.merchant

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Merchant

import org.slf4j.LoggerFactory

class MerchantRepository(
    private val dataContainerApiProvider: ApiProvider
) {

    /**
     * Read from the provider only on the first save, then reused for later calls.
     */
    private val merchantApi by lazy { dataContainerApiProvider.merchantApi }

    companion object {
        private val logger = LoggerFactory.getLogger(MerchantRepository::class.java.simpleName)!!
    }

    fun save(merchant: Merchant) {
        logger.trace("save(merchant = {}})", merchant)
        merchantApi.saveMerchant(merchant.toMerchantCommand())

        logger.trace("save")
    }
}
