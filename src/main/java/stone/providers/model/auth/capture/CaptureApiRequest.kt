package stone.providers.model.auth.capture

import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiMerchantInfo
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiTransactionInfo

/**
 * One object implements all three request interfaces, so the nested getters return this and every
 * value is read from the two wrapped models.
 */
data class CaptureApiRequest(
    private val merchantInfo: MerchantInfo,
    private val transactionInfo: TransactionInfo
) : ApiCaptureRequest, ApiMerchantInfo, ApiTransactionInfo {

    /**
     * Returning this means transaction and merchant getters are answered by this same instance.
     */
    override fun getTransactionInfo(): ApiTransactionInfo = this
    override fun getMerchantInfo(): ApiMerchantInfo = this

    override fun getId(): String = merchantInfo.id
    override fun getTransactionKey(): String = transactionInfo.transactionKey
    override fun getAmount(): String = transactionInfo.amount
    override fun getIccRelatedDataCapture(): String = transactionInfo.iccRelatedDataCapture
}
