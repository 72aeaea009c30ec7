package stone.exception

/** The input is not valid. */
class ValidationException(message: String?) : Exception(message)
