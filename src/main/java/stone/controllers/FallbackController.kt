package stone.controllers

/**
 * Decides when a card that fails on chip may be read by its stripe (fallback), and tells a listener.
 */
interface FallbackController {
    val fallbackStep: FallbackStep

    fun getDefaultTimeout(): Int

    @Throws(InvalidCardModeException::class)
    fun handleFallbackFlow(isAnIccTransaction: Boolean)

    fun handleFallbackFlowAndReturnResponse(isAnIccTransaction: Boolean): FallbackResponse

    fun stopFallbackFlow()

    fun isCurrentlyInFallback(): Boolean

    fun fallbackStartingOrStarted(): Boolean

    fun setFallbackListener(fallbackListener: FallbackListener?)

    fun removeFallbackListener(fallbackListener: FallbackListener?)

    interface FallbackListener {
        fun onFallbackControllerRun()
        fun retryTransaction()
        fun onFallbackStart()
        fun iccAttemptsTimeout()
        fun magAttemptsTimeout()
        fun fallbackFlowFinishedWithError()
    }

    class InvalidCardModeException : Exception()
}
