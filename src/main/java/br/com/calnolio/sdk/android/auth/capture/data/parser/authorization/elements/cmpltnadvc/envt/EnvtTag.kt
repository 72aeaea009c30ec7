/*
 * Writes the Envt part of a capture request to an XmlSerializer: within the openAndCloseTag block
 * for the Envt name, it hands the request's merchant info to the injected MrchntTag.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.envt

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import org.xmlpull.v1.XmlSerializer

class EnvtTag(
    private val mrchntTag: MrchntTag = MrchntTag()
) : AbstractTag<ApiCaptureRequest>() {

    companion object {
        private const val TAG = "Envt"
    }
    override fun serialize(xml: XmlSerializer, data: ApiCaptureRequest?) {
        openAndCloseTag(xml, TAG){
            // A null request still reaches MrchntTag, as a null merchantInfo, so the Envt block is
            // written either way.
            mrchntTag.serialize(xml, data?.merchantInfo)
        }
    }
}
