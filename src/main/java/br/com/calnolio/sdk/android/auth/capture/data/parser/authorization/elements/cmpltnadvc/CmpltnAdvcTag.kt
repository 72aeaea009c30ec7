/*
 * Writes the CmpltnAdvc element. It nests the environment part and then the transaction part, and
 * both receive the same request.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.envt.EnvtTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx.TxTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest

import org.xmlpull.v1.XmlSerializer

internal class CmpltnAdvcTag(
    private val envtTag: EnvtTag = EnvtTag(),
    private val txTag: TxTag = TxTag()
) : AbstractTag<ApiCaptureRequest>() {

    /**
     * data may be null here; it goes unchecked to both EnvtTag and TxTag.
     */
    override fun serialize(xml: XmlSerializer, data: ApiCaptureRequest?) {

        // Order matters: EnvtTag writes its part before TxTag does.
        xml.openAndCloseTag(TAG) {
            envtTag.serialize(xml, data)
            txTag.serialize(xml, data)
        }
    }

    private companion object {
        private const val TAG = "CmpltnAdvc"
    }
}
