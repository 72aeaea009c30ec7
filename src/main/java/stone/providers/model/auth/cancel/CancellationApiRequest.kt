/*
 * One object serves as the cancellation request and as its own device, merchant and transaction
 * info. The three nested properties return this, and each flat property reads through to the
 * matching wrapped data class.
 */
package stone.providers.model.auth.cancel

import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationRequest
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiDeviceInfo
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiMerchantInfo
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiTransactionInfo

import java.util.Date

data class CancellationApiRequest(
    val deviceInfoData: DeviceInfo,
    val merchantInfoData: MerchantInfo,
    val transactionInfoData: TransactionInfo
) : ApiCancellationRequest,
    ApiDeviceInfo,
    ApiMerchantInfo,
    ApiTransactionInfo {
    /**
     * Returning this means callers of transactionInfo, merchantInfo and deviceInfo all get the
     * same instance and its forwarding getters.
     */
    override val transactionInfo: ApiTransactionInfo
        get() = this

    override val merchantInfo: ApiMerchantInfo
        get() = this

    override val deviceInfo: ApiDeviceInfo
        get() = this

    override val serialNumber: String
        get() = deviceInfoData.serialNumber
    override val manufacturer: String
        get() = deviceInfoData.manufacturer
    override val model: String
        get() = deviceInfoData.model

    override val id: String
        get() = merchantInfoData.id

    /**
     * These getters read the wrapped data on each access. TransactionInfo's currency has no
     * forwarding property here.
     */
    override val transactionKey: String
        get() = transactionInfoData.transactionKey
    override val initiatorTransactionKey: String
        get() = transactionInfoData.initiatorTransactionKey
    override val isCapture: Boolean
        get() = transactionInfoData.isCapture
    override val amount: String
        get() = transactionInfoData.amount
    override val transactionDateTime: Date
        get() = transactionInfoData.transactionDateTime
}
