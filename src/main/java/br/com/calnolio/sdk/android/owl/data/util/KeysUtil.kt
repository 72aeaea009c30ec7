/*
 * Holds the SendGrid authorization value for the whole process. setApiKey stores it with a Bearer
 * prefix and getApiKey returns it, so the setter must run before any SendGrid call.
 */
package br.com.calnolio.sdk.android.owl.data.util

import br.com.calnolio.sdk.android.owl.domain.model.ShippingType
import br.com.calnolio.sdk.android.owl.domain.model.ShippingType.SENDGRID_HTML

internal object KeysUtil {

    private var SENDGRID_API_KEY = ""

    fun getApiKey(
        shippingType: ShippingType
    ): String {
        return when (shippingType) {
            SENDGRID_HTML -> {
                // An empty key fails here rather than at the server, whether it was never set or
                // was set to an empty string.
                if (SENDGRID_API_KEY.isEmpty()) {
                    throw IllegalStateException(
                        "Attempting SendGrid API call but did not set api authentication key" +
                                " previously: use OwlProvider.setApiKey with a non empty value"
                    )
                }
                SENDGRID_API_KEY
            }
        }
    }

    fun setApiKey(shippingType: ShippingType, key: String) {
        when (shippingType) {
            SENDGRID_HTML -> SENDGRID_API_KEY = validateKeyBearer(key)
        }
    }

    // Prefixes a non-empty key with "Bearer " unless it already has it
    private fun validateKeyBearer(key: String) =
        if (key.take(7) != "Bearer " && key.isNotEmpty()) {
            "Bearer $key"
        } else {
            // An empty key stays empty, so getApiKey still rejects it.
            key
        }
}
