package stone.providers.model.auth.capture

/** The transaction to capture: its key and amount, and chip data when there is some. */
data class TransactionInfo(val transactionKey: String, val amount: String, val iccRelatedDataCapture: String = "")
