package stone.providers.model.auth.revert

/** Why a transaction is reversed. */
enum class CancellationReason { CUSTOMER_CANCELLATION, SUSPECTED_MALFUNCTION }
