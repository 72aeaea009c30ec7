package stone.exception

/** The stone code is not valid. */
class InvalidStoneCodeException(message: String?) : Exception(message)
