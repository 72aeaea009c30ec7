/*
 * Reads a Cntt element and writes its contents onto a Merchant supplied by the caller instead of
 * returning a new one. Merchant parameters and terminal parameters are each parsed by their own
 * tag and then copied onto that target; other children are skipped.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.MrchntParamsTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Merchant
import org.xmlpull.v1.XmlPullParser

class ResponseCnttTag(
    private val mrchntParamsTag: MrchntParamsTag = MrchntParamsTag(),
    private val termnlParamsTag: TermnlParamsTag = TermnlParamsTag()
) : AbstractTag<Merchant>() {

    override val tag: String = "Cntt"

    override fun deserialize(xml: XmlPullParser, data: Merchant?) {
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when(xml.name) {
                    mrchntParamsTag.tag -> {
                        // The element is parsed even when data is null, so the parser still moves
                        // past it. Its seven fields are then copied one by one, overwriting any
                        // earlier values on the Merchant.
                        val mrchntParams = mrchntParamsTag.deserialize(xml)
                        data?.taxIdentification = mrchntParams.taxIdentification
                        data?.addressInfo = mrchntParams.addressInfo
                        data?.merchantId = mrchntParams.merchantId
                        data?.name = mrchntParams.name
                        data?.mcc = mrchntParams.mcc
                        data?.contact = mrchntParams.contact
                        data?.affiliationKey = mrchntParams.affiliationKey
                    }
                    // A non-null brand list from TermnlParams replaces availableBrands; when data
                    // is null, the list is read and discarded.
                    termnlParamsTag.tag -> termnlParamsTag.deserialize(xml)?.let { data?.availableBrands = it }
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
    }

}
