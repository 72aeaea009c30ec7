/*
 * Writes merchant info as an Id block nested inside a Mrchnt block, each passed to
 * openAndCloseTag, and leaves the id value itself to the injected IdTag.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.envt

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.IdTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiMerchantInfo
import org.xmlpull.v1.XmlSerializer

class MrchntTag(
    private val idTag: IdTag = IdTag()
) : AbstractTag<ApiMerchantInfo>() {

    companion object {
        private const val TAG_MRCHNT = "Mrchnt"
        private const val TAG_ID = "Id"
    }

    override fun serialize(xml: XmlSerializer, data: ApiMerchantInfo?) {
        openAndCloseTag(xml, TAG_MRCHNT){
            openAndCloseTag(xml, TAG_ID){
                // openAndCloseTag is called for both names whatever data is, so a null
                // ApiMerchantInfo still yields both blocks and only hands IdTag a null id.
                idTag.serialize(xml, data?.id)
            }
        }
    }
}
