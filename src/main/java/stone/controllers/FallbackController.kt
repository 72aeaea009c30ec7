package stone.controllers

/** Where the fallback flow is: reading the chip, or reading the stripe after failed chip reads. */
enum class FallbackStep { ICC_STEP, MAG_STEP }

/** What a card read attempt led to in the fallback flow. */
enum class FallbackResponse {
    ON_FALLBACK_CONTROLLER_RUN,
    RETRY_TRANSACTION,
    ON_FALLBACK_START,
    ICC_ATTEMPTS_TIMEOUT,
    MAG_ATTEMPTS_TIMEOUT,
    FALLBACK_FLOW_FINISHED_WITH_ERROR,
    /**
     * UNKNOWN is the only response with no listener callback.
     */
    UNKNOWN
}

/**
 * Counts failed chip reads and moves a payment to the magnetic stripe (fallback) when they are
 * enough, within time limits.
 */
interface FallbackController {
    val fallbackStep: FallbackStep

    fun getDefaultTimeout(): Int

    /**
     * Throws when the card was read in a mode that the current fallbackStep does not take.
     */
    @Throws(InvalidCardModeException::class)
    fun handleFallbackFlow(isAnIccTransaction: Boolean)
    fun handleFallbackFlowAndReturnResponse(isAnIccTransaction: Boolean): FallbackResponse
    fun stopFallbackFlow()
    fun isCurrentlyInFallback(): Boolean
    fun fallbackStartingOrStarted(): Boolean
    fun setFallbackListener(fallbackListener: FallbackListener?)
    fun removeFallbackListener(fallbackListener: FallbackListener?)

    /**
     * Each callback matches the FallbackResponse constant of the same name.
     */
    interface FallbackListener {
        fun onFallbackControllerRun()
        fun retryTransaction()
        fun onFallbackStart()
        fun iccAttemptsTimeout()
        fun magAttemptsTimeout()
        fun fallbackFlowFinishedWithError()
    }

    /** A card was read in a mode the current step does not take. */
    class InvalidCardModeException : Exception()
}
