package stone.controllers

/** What one card read did to the fallback flow. */
enum class FallbackResponse {
    ON_FALLBACK_CONTROLLER_RUN,
    RETRY_TRANSACTION,
    ON_FALLBACK_START,
    ICC_ATTEMPTS_TIMEOUT,
    MAG_ATTEMPTS_TIMEOUT,
    FALLBACK_FLOW_FINISHED_WITH_ERROR,
    UNKNOWN
}
