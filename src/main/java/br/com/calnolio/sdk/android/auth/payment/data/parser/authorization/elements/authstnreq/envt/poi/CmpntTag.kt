/*
 * Writes a pin pad's hardware description as a Cmpnt element: its Id group carries the
 * manufacturer, model and serial number, and its Sts group carries the version number. Each leaf
 * value is written by an injected child tag, so this class names only the three wrapper elements.
 * The child calls run in the order shown, and that order sets the order of the sibling elements in
 * the output.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.poi

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.IdTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.PrvdrIdTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.SrlNbTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.VrsnNbTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiPinPadInfo
import org.xmlpull.v1.XmlSerializer

/**
 * Terminal component information
 *
 * ```
 * <Cmpnt>
 *     <Id>
 *         <PrvdrId>...</PrvdrId>
 *         <Id>...</Id>
 *         <SrlNb>...</SrlNb>
 *     </Id>
 *     <Sts>
 *         <VrsnNb>...</VrsnNb>
 *     </Sts>
 * </Cmpnt>
 * ```
 */
internal class CmpntTag(
    private val prvdrIdTag: PrvdrIdTag = PrvdrIdTag(),
    private val idTag: IdTag = IdTag(),
    private val srlNbTag: SrlNbTag = SrlNbTag(),
    private val vrsnNbTag: VrsnNbTag = VrsnNbTag()
) : AbstractTag<ApiPinPadInfo>() {

    /**
     * Serializes component information
     *
     * @param data Hardware info
     */
    override fun serialize(xml: XmlSerializer, data: ApiPinPadInfo?) {
        openAndCloseTag(xml, TAG_CMPNT) {
            openAndCloseTag(xml, TAG_ID) {
                // A null data still reaches all three Id children as null values; each child
                // decides what it writes for null.
                prvdrIdTag.serialize(xml, data?.manufacturer)
                idTag.serialize(xml, data?.model)
                srlNbTag.serialize(xml, data?.serialNumber)
            }

            // Sts holds only the version number, apart from the identity fields in Id.
            openAndCloseTag(xml, TAG_STS) {
                vrsnNbTag.serialize(xml, data?.versionNumber)
            }
        }
    }

    companion object {

        private const val TAG_CMPNT = "Cmpnt"
        private const val TAG_ID = "Id"
        private const val TAG_STS = "Sts"
    }
}
