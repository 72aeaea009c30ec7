package stone.providers.model.auth.revert

import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiDeviceInfo

/** The device that asks for the reversal. */
data class DeviceInfo(override val serialNumber: String, override val manufacturer: String, override val model: String) : ApiDeviceInfo
