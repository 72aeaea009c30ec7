/*
 * Parses an AccptrCfgtnUpd element into a Result.Success that wraps the Merchant built by
 * AccptrCfgtnTag. Hdr and SctyTrlr are read with no target object, so nothing from them reaches
 * the result, and any other child is passed to SkippingTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.hdr.HdrTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.sctytrlr.SctyTrlrTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Merchant
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result
import org.xmlpull.v1.XmlPullParser

class AccptrCfgtnUpdTag(
    private val hdrTag: HdrTag = HdrTag(),
    private val accptrCfgtnTag: AccptrCfgtnTag = AccptrCfgtnTag(),
    private val sctyTrlrTag: SctyTrlrTag = SctyTrlrTag()
) : AbstractTag<Result.Success>() {

    override val tag: String = "AccptrCfgtnUpd"

    override fun deserialize(xml: XmlPullParser): Result.Success {
        // Starts as a fresh Merchant so that a missing AccptrCfgtn still yields a Success, just
        // with an unfilled merchant. If several AccptrCfgtn children appear, the last one read
        // replaces the earlier ones.
        var merchant = Merchant()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    hdrTag.tag -> hdrTag.deserialize(xml, null)
                    accptrCfgtnTag.tag ->
                        accptrCfgtnTag.deserialize(xml)?.let {
                            merchant = it
                        }
                    sctyTrlrTag.tag -> sctyTrlrTag.deserialize(xml, null)
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
        return Result.Success(merchant)
    }

}
