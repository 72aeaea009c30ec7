package stone.controllers

/**
 * Remembers the amount of a contactless read that the card asked to retry on another interface, so
 * the retried authorisation of that amount tells the authoriser.
 */
object ContactlessSwitchInterfaceController {
    private var switchedAmount: String? = null

    fun markNewSwitchInterface(shouldRetry: Boolean, amount: String?) {
        // Only the last read is remembered; a read that needs no retry clears it.
        switchedAmount = if (shouldRetry) amount else null
    }

    /**
     * A null amount never matches, even when a null was stored.
     */
    fun shouldNotifySwitchInterfaceToAuthoriser(amount: String?): Boolean =
        amount != null && amount == switchedAmount
}
