package br.com.calnolio.sdk.android.auth.cancel.data.parser

import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationReason
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiDeviceInfo
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiMerchantInfo
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiTransactionInfo

/**
 * What the cancellation message is written from: a cancellation or a reversal, with its reason.
 */
interface InternalCancellation {
    val deviceInfo: ApiDeviceInfo
    val merchantInfo: ApiMerchantInfo
    val transactionInfo: ApiTransactionInfo
    /**
     * Unlike the API request, this carries a reason, so the message can state why it cancels.
     */
    val cancellationReason: ApiCancellationReason
}
