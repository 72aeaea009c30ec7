package stone.exception

/** The card was not read in time. */
class CardReadTimeoutException(message: String?) : Exception(message)
