/*
 * Writes the POICmpnt element of a Confirmation request with an XmlSerializer: a fixed type value,
 * then an Id block holding a fixed item number and the pin pad's manufacturer, model and serial
 * number taken from the Confirmation. The child tags are constructor parameters with default
 * instances, so callers can substitute them.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.IdTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.ItmNbTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.PrvdrIdTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.SrlNbTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import org.xmlpull.v1.XmlSerializer

internal class POICmpntTag(
        private val itmNbTag: ItmNbTag = ItmNbTag(),
        private val tpTag: TpTag = TpTag(),
        private val prvdrIdTag: PrvdrIdTag = PrvdrIdTag(),
        private val idTag: IdTag = IdTag(),
        private val srlNbTag: SrlNbTag = SrlNbTag()
) : AbstractTag<Confirmation>() {

    override val tag = "POICmpnt"

    override fun serialize(xml: XmlSerializer, data: Confirmation?) {
        openAndCloseTag(xml, tag) {
            tpTag.serialize(xml, TAG_TP_VALUE)
            // Call order sets element order: the Tp value comes before the Id block, and inside Id
            // the item number precedes manufacturer, model and serial number.
            openAndCloseTag(xml, TAG_ID) {
                itmNbTag.serialize(xml, TAG_ITMNB_VALUE)
                // If data or its pinPadInfo is null, these three calls receive null through the
                // safe calls; what gets written then is up to those tag classes.
                prvdrIdTag.serialize(xml, data?.pinPadInfo?.manufacturer)
                idTag.serialize(xml, data?.pinPadInfo?.model)
                srlNbTag.serialize(xml, data?.pinPadInfo?.serialNumber)
            }
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_ITMNB_VALUE = "1"
        private const val TAG_TP_VALUE = "TERM"
    }
}
