package stone.exception

/** The device has no network connection. */
class ConnectionNotFoundException(message: String?) : Exception(message)
