/*
 * Writes the Cntt element with POICmpnt, DataSetReqrd and Evt children, in that order. Only the
 * POICmpnt child receives the Confirmation; the other two write fixed content.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import org.xmlpull.v1.XmlSerializer

internal class CnttTag(
    private val poiCmpntTag: POICmpntTag = POICmpntTag(),
    private val dataSetReqrdTag: DataSetReqrdTag = DataSetReqrdTag(),
    private val evtTag: EvtTag = EvtTag()
) : AbstractTag<Confirmation?>() {

    override val tag: String = "Cntt"

    override fun serialize(xml: XmlSerializer, data: Confirmation?) {
        xml.openAndCloseTag(tag) {
            // The Confirmation is passed on unchanged, null included, and is the only input data
            // below this element.
            poiCmpntTag.serialize(xml, data)
            dataSetReqrdTag.serialize(xml)
            evtTag.serialize(xml)
        }
    }
}
