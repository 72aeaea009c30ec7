package br.com.calnolio.sdk.android.owl.domain.api

import br.com.calnolio.sdk.android.owl.data.model.sendgrid.SendGridHtmlRequest
import br.com.calnolio.sdk.android.owl.data.service.SendGridService
import br.com.calnolio.sdk.android.owl.data.util.KeysUtil
import br.com.calnolio.sdk.android.owl.data.util.RetrofitUtil
import br.com.calnolio.sdk.android.owl.domain.model.ReceiptData
import br.com.calnolio.sdk.android.owl.domain.model.ShippingConfig
import br.com.calnolio.sdk.android.owl.domain.model.ShippingType
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import java.io.IOException

/**
 * Sends receipts by e-mail through the e-mail service whose address the transport settings hold.
 */
object OwlProvider {
    /**
     * The settings key whose value is the e-mail service's base URL.
     */
    private const val BASE_URL_KEY = "owl.v1.transport.sendgrid"

    /**
     * The key is stored per shipping type, and sendReceipt reads it back by the config's mode.
     */
    fun setApiKey(shippingType: ShippingType, key: String) = KeysUtil.setApiKey(shippingType, key)

    /**
     * Blocks until the service answers; an answer other than 2xx is an IOException.
     */
    @Throws(IOException::class)
    fun sendReceipt(shippingConfig: ShippingConfig, receiptData: ReceiptData) {
        // execute() runs synchronously on the calling thread, so network failures surface as an
        // IOException from it.
        val response = RetrofitUtil.getApiService(TransportConfigProperties.getProperty(BASE_URL_KEY), SendGridService::class.java)
            .send(KeysUtil.getApiKey(shippingConfig.mode), SendGridHtmlRequest.create(shippingConfig, receiptData))
            .execute()
        // Only the status code reaches the caller; a 401, for example, becomes "E-mail not sent:
        // HTTP 401".
        if (!response.isSuccessful) throw IOException("E-mail not sent: HTTP ${response.code()}")
    }
}
