package stone.providers.model.auth.payment

import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiAppInfo

/** The app that starts the payment: its name, package (identification) and version. */
data class ClientAppInfo(val name: String, val identification: String, override val version: String) : ApiAppInfo {
    /**
     * internalName and packageName only rename name and identification for the API.
     */
    override val internalName: String get() = name
    override val packageName: String get() = identification
}
