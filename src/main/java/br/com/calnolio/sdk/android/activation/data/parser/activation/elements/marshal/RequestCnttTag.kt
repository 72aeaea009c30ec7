/*
 * Writes the request's Cntt element: the two POICmpnt elements built from the Activation, then the
 * fixed DataSetReqrd block. Only POICmpntTag receives the activation. DataSetReqrdTag is called
 * without data and its output is constant.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import org.xmlpull.v1.XmlSerializer

class RequestCnttTag(
    private val poiCmpntTag: POICmpntTag = POICmpntTag(),
    private val dataSetReqrdTag: DataSetReqrdTag = DataSetReqrdTag()
) : AbstractTag<Activation>() {

    override val tag: String
        get() = "Cntt"

    override fun serialize(xml: XmlSerializer, data: Activation?) {

        xml.openAndCloseTag(tag) {
            poiCmpntTag.serialize(xml, data)
            dataSetReqrdTag.serialize(xml)
        }
    }
}
