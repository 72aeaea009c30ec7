/*
 * Writes the AccptrCxlReq element, with a header element followed by the cancellation request body
 * inside it.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.CxlReqTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.header.HdrTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

class AccptrCxlReqTag(
    private val hdrTag: HdrTag = HdrTag(),
    private val cxlReqTag: CxlReqTag = CxlReqTag()
) : AbstractTag<InternalCancellation>() {

    override fun serialize(xml: XmlSerializer, data: InternalCancellation?) {
        // Children are written in call order, so the header always comes before the request body.
        // The header gets no request data, and the body gets data as given, which may be null.
        openAndCloseTag(xml, TAG) {
            hdrTag.serialize(xml)
            cxlReqTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "AccptrCxlReq"
    }
}
