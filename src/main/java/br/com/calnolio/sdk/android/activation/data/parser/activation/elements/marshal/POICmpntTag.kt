/*
 * Serializes an Activation into two POICmpnt sibling elements, each made of a Tp value followed by
 * an Id group. The first describes the terminal from pinPadInfo. The second pairs a constant
 * provider id with the activation's stoneCode. The same four injected child tags write both
 * elements.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.IdTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.PrvdrIdTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SrlNbTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import org.xmlpull.v1.XmlSerializer

class POICmpntTag(
    private val tpTag: TpTag = TpTag(),
    private val prvdrIdTag: PrvdrIdTag = PrvdrIdTag(),
    private val idTag: IdTag = IdTag(),
    private val srlNbTag: SrlNbTag = SrlNbTag()
) : AbstractTag<Activation>() {

    override val tag: String
        get() = "POICmpnt"

    override fun serialize(xml: XmlSerializer, data: Activation?) {

        // In the first element, Tp is TAG_TP_VALUE_TERM and the Id holds manufacturer, model and
        // serial number, in that order. A null data or pinPadInfo hands null to each child tag.
        xml.openAndCloseTag(tag) {
            tpTag.serialize(xml, TAG_TP_VALUE_TERM)
            xml.openAndCloseTag(TAG_ID) {
                prvdrIdTag.serialize(xml, data?.pinPadInfo?.manufacturer)
                idTag.serialize(xml, data?.pinPadInfo?.model)
                srlNbTag.serialize(xml, data?.pinPadInfo?.serialNumber)
            }
        }

        // In the second element, only prvdrIdTag gets a constant. idTag receives stoneCode and no
        // serial number is written, so this Id has two children instead of three.
        xml.openAndCloseTag(tag) {
            tpTag.serialize(xml, TAG_TP_VALUE_MRPR)
            xml.openAndCloseTag(TAG_ID) {
                prvdrIdTag.serialize(xml, TAG_PRVDRID_MRPR)
                idTag.serialize(xml, data?.stoneCode)
            }
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_TP_VALUE_TERM = "TERM"
        private const val TAG_TP_VALUE_MRPR = "MRPR"
        private const val TAG_PRVDRID_MRPR = "STONECODE"
    }
}
