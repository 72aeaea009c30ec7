package stone.exception

/** The merchant could not be activated. */
class UserNotActivatedException(message: String?) : Exception(message)
