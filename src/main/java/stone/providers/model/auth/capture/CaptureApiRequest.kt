/*
 * Wraps merchant and transaction data so that one object serves as the capture request and as both
 * of its nested info views.
 */
package stone.providers.model.auth.capture

import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiMerchantInfo
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiTransactionInfo

data class CaptureApiRequest(
    private val merchantInfoData: MerchantInfo,
    private val transactionInfoData: TransactionInfo
) : ApiCaptureRequest, ApiMerchantInfo, ApiTransactionInfo {

    /**
     * Both nested views return this same instance, and the properties below read the wrapped data
     * on every access rather than caching it.
     */
    override val transactionInfo: ApiTransactionInfo get() = this
    override val merchantInfo: ApiMerchantInfo get() = this

    override val id: String get() = merchantInfoData.id
    override val transactionKey: String get() = transactionInfoData.transactionKey
    override val amount: String get() = transactionInfoData.amount
    override val iccRelatedDataCapture: String get() = transactionInfoData.iccRelatedDataCapture
}
