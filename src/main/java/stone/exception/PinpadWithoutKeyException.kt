package stone.exception

/** The pinpad has no acquirer key. */
class PinpadWithoutKeyException(message: String?) : Exception(message)
