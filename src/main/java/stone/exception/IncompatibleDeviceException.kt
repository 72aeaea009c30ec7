package stone.exception

/** The device is not compatible. */
class IncompatibleDeviceException(message: String? = null) : Exception(message)
