package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx.txdtls.TxDtlsTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationReason
import org.xmlpull.v1.XmlSerializer

/**
 * Builds the `<Tx>` structure of the XML message for cancellation operations.
 *
 * Coordinates the inclusion of the transaction ID, capture flag, original transaction, and
 * transaction details. Decides which transaction key to use (`InitrTxId` or `RcptTxId`) based on
 * the presence of the transaction key and the cancellation reason.
 *
 * @property txCaptrTag Tag that sets the `<TxCaptr>` flag.
 * @property txIdTag Tag that generates the new `<TxId>`.
 * @property initrTxIdTag Tag responsible for the `<InitrTxId>`.
 * @property rcptTxIdTag Tag responsible for the `<RcptTxId>`.
 * @property txDtlsTag Tag responsible for the transaction details.
 */
class TxTag(
    private val txCaptrTag: TxCaptrTag = TxCaptrTag(),
    private val txIdTag: TxIdTag = TxIdTag(),
    private val initrTxIdTag: InitrTxIdTag = InitrTxIdTag(),
    private val rcptTxIdTag: RcptTxIdTag = RcptTxIdTag(),
    private val txDtlsTag: TxDtlsTag = TxDtlsTag(),
) : AbstractTag<InternalCancellation>() {

    /**
     * Child order inside Tx is fixed: TxCaptr, TxId, OrgnlTx, then details.
     */
    override fun serialize(xml: XmlSerializer, data: InternalCancellation?): Unit = with(xml) {
        openAndCloseTag(xml, TAG) {
            txCaptrTag.serialize(xml, data?.transactionInfo?.isCapture)
            txIdTag.serialize(xml, data?.transactionInfo?.transactionDateTime)

            val orignTx = data?.transactionInfo
            // OrgnlTx always contains exactly one key element, either InitrTxId or RcptTxId, never
            // both.
            openAndCloseTag(xml, ORIGINAL_TRANSACTION_TAG) {
                if (shouldUseItk(data)) {
                    initrTxIdTag.serialize(xml, orignTx?.initiatorTransactionKey)
                } else {
                    rcptTxIdTag.serialize(xml, orignTx?.transactionKey)
                }
            }

            txDtlsTag.serialize(xml, data)
        }
    }

    /**
     * The receipt key is used only when it is non-empty and the reason is CUSTOMER_CANCELLATION;
     * every other case, including a null request or null reason, falls back to the initiator key,
     * which may itself be null. For example, a present transaction key with any other reason still
     * selects InitrTxId.
     */
    private fun shouldUseItk(data: InternalCancellation?): Boolean {
        return data
            ?.transactionInfo
            ?.transactionKey
            .isNullOrEmpty() ||
                data?.cancellationReason != ApiCancellationReason.CUSTOMER_CANCELLATION
    }

    companion object {
        private const val TAG = "Tx"
        private const val ORIGINAL_TRANSACTION_TAG = "OrgnlTx"
    }
}
