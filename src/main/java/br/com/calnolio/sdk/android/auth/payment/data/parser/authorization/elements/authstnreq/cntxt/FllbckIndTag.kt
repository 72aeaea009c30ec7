/*
 * Serializes a nullable Boolean as the optional FllbckInd element.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

internal class FllbckIndTag : AbstractTag<Boolean>() {

    override fun serialize(xml: XmlSerializer, data: Boolean?) {
        // Null and false both write nothing, so a missing element means false. Only true reaches
        // doSerialize, with the text "true".
        if (data == null || !data) return
        doSerialize(xml, TAG, "true")
    }

    companion object {
        private const val TAG = "FllbckInd"
    }
}
