package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.envt

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.IdTag
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiMerchantInfo
import org.xmlpull.v1.XmlSerializer

/**
 * Builds the `<Mrchnt>` tag with the merchant identification (`<Id>`).
 *
 * @property idTag Tag responsible for the content of `<Id>`.
 */
class MrchntTag(
    private val idTag: IdTag = IdTag()
) : AbstractTag<ApiMerchantInfo>() {

    override fun serialize(xml: XmlSerializer, data: ApiMerchantInfo?): Unit = with(xml) {
        openAndCloseTag(xml, TAG_MRCHNT) {
            // Id is opened here and IdTag only fills its content, so IdTag must not open its own
            // Id element.
            openAndCloseTag(xml, TAG_ID) {
                idTag.serialize(xml, data?.id)
            }
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_MRCHNT = "Mrchnt"
    }
}
