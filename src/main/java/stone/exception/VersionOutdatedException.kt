package stone.exception

/** The SDK version is below the required one. */
class VersionOutdatedException(message: String?) : Exception(message)
