package stone.exception

/** The connection with the device was aborted. */
class DeviceConnectionAbortedException(message: String?) : Exception(message)
