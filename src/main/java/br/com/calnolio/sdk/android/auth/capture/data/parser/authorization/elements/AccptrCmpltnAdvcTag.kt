/*
 * Writes the AccptrCmpltnAdvc element, which DocumentTag places inside Document: the header comes
 * first, then the completion advice body.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.CmpltnAdvcTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.header.HdrTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest

import org.xmlpull.v1.XmlSerializer

internal class AccptrCmpltnAdvcTag(
    private val hdrTag: HdrTag = HdrTag(),
    private val cmpltnAdvcTag: CmpltnAdvcTag = CmpltnAdvcTag()
) : AbstractTag<ApiCaptureRequest>() {

    /**
     * The header is written without the request, so it does not depend on data. data may be null
     * and is passed on unchecked.
     */
    override fun serialize(xml: XmlSerializer, data: ApiCaptureRequest?) {

        // Both children are written inside this element's block, with HdrTag first and
        // CmpltnAdvcTag second.
        xml.openAndCloseTag(TAG) {
            hdrTag.serialize(xml)
            cmpltnAdvcTag.serialize(xml, data)
        }
    }

    private companion object {
        private const val TAG = "AccptrCmpltnAdvc"
    }
}
