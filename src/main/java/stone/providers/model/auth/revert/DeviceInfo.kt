package stone.providers.model.auth.revert

/** The device that asks for the reversal. */
data class DeviceInfo(val serialNumber: String, val manufacturer: String, val model: String)
