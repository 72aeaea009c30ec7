package stone.exception

/** The device is not compatible. */
class IncompatibleDeviceException : Exception()
