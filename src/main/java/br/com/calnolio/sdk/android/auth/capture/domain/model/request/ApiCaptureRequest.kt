package br.com.calnolio.sdk.android.auth.capture.domain.model.request

/**
 * The completion of an authorized transaction whose capture was delayed.
 */
interface ApiCaptureRequest {
    /**
     * Unlike a cancellation request, this carries no device info.
     */
    val merchantInfo: ApiMerchantInfo
    val transactionInfo: ApiTransactionInfo
}

interface ApiMerchantInfo {
    val id: String
}
