/*
 * Writes a DataSetId element made of three fixed values, Tp, Vrsn and Nm, each through its own
 * child tag. Because the type argument is Nothing?, no caller data reaches it. Changing the
 * emitted version or name means editing the constants here.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.NmTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.VrsnTag
import org.xmlpull.v1.XmlSerializer

internal class DataSetIdTag(
    private val tpTag: TpTag = TpTag(),
    private val vrsnTag: VrsnTag = VrsnTag(),
    private val nmTag: NmTag = NmTag()
) : AbstractTag<Nothing?>() {

    override val tag: String = "DataSetId"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            tpTag.serialize(xml, TAG_TP_VALUE)
            vrsnTag.serialize(xml, TAG_VRSN_VALUE)
            nmTag.serialize(xml, TAG_NM_VALUE)
        }
    }

    companion object {
        private const val TAG_TP_VALUE = "MRPR"
        /**
         * Held as text rather than a number, so the serializer writes exactly these characters.
         */
        private const val TAG_VRSN_VALUE = "1.1"
        private const val TAG_NM_VALUE = "ACTIVATION"
    }
}
