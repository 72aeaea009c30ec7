package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.envt

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

/**
 * Builds the `<Envt>` structure used in the XML for cancellation requests.
 *
 * Combines merchant information and device identification.
 *
 * @property mrchntTag Tag responsible for `<Mrchnt>` and `<Id>`.
 * @property poiTag Tag responsible for `<POI>` and `<SysNm>`.
 */
class EnvtTag(
    private val mrchntTag: MrchntTag = MrchntTag(),
    private val poiTag: POITag = POITag(),
) : AbstractTag<InternalCancellation>() {

    override fun serialize(xml: XmlSerializer, data: InternalCancellation?): Unit = with(xml) {
        openAndCloseTag(xml, TAG) {
            // POI precedes Mrchnt inside Envt, the reverse of the constructor order; keep this
            // emission order when editing.
            poiTag.serialize(xml, data?.deviceInfo)
            // Null request or merchant info still reaches the child, so the Mrchnt element is
            // emitted regardless.
            mrchntTag.serialize(xml, data?.merchantInfo)
        }
    }

    companion object {
        private const val TAG = "Envt"
    }
}
