package stone.providers.model.auth.revert

import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationReason
import br.com.calnolio.sdk.android.auth.revert.domain.model.request.ApiReversionRequest

/** A reversal: the transaction, its merchant, the device and why it is reversed. */
class ReversionApiRequest(
    override val transactionInfo: TransactionInfo,
    override val merchantInfo: MerchantInfo,
    override val deviceInfo: DeviceInfo,
    cancellationReason: CancellationReason
) : ApiReversionRequest {
    /**
     * Mapped by constant name: each CancellationReason must also exist in ApiCancellationReason,
     * or valueOf throws IllegalArgumentException.
     */
    override val cancellationReason: ApiCancellationReason = ApiCancellationReason.valueOf(cancellationReason.name)
}
