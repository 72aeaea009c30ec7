package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.envt.EnvtTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx.TxTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

/**
 * Builds the `<CxlReq>` portion of the cancellation XML message.
 *
 * It aggregates [EnvtTag] and [TxTag] to include the POI/merchant envelope and the transaction
 * details.
 *
 * @property envtTag Tag responsible for `<Envt>`.
 * @property txTag Tag responsible for `<Tx>`.
 */
class CxlReqTag(
    private val envtTag: EnvtTag = EnvtTag(),
    private val txTag: TxTag = TxTag(),
) : AbstractTag<InternalCancellation>() {

    /**
     * The whole request is passed down even when null, so each child tag decides for itself what
     * an absent value produces.
     */
    override fun serialize(xml: XmlSerializer, data: InternalCancellation?): Unit = with(xml) {
        openAndCloseTag(xml, TAG) {
            envtTag.serialize(xml, data)

            // Envt is written before Tx, and XML element order is significant for the receiver, so
            // these two calls must not be swapped.
            txTag.serialize(xml, data)
        }
    }
    companion object {
        private const val TAG = "CxlReq"
    }
}
