package stone.exception

/** The transaction status does not allow this operation. */
class InvalidTransactionStatusException(message: String?) : Exception(message)
