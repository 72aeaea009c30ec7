package stone.providers.model.auth.cancel

/** The device that asks for the cancellation. */
data class DeviceInfo(val serialNumber: String, val manufacturer: String, val model: String)
