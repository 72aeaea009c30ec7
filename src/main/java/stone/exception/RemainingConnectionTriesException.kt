package stone.exception

/** No connection tries are left. */
class RemainingConnectionTriesException(message: String?) : Exception(message)
