/*
 * Reads a TermnlMgmtRjctn element and yields the Result.Error from its Rjct child. Hdr is parsed
 * without keeping its result, and other children are skipped.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.hdr.HdrTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result
import org.xmlpull.v1.XmlPullParser

class TermnlMgmtRjctnTag(
    private val hdrTag: HdrTag = HdrTag(),
    private val rjctTag: RjctTag = RjctTag()
) : AbstractTag<Result.Error>() {
    override val tag: String = "TermnlMgmtRjctn"

    override fun deserialize(xml: XmlPullParser): Result.Error? {
        // Stays null unless a Rjct child is met, so a rejection without Rjct returns null to the
        // caller.
        var rjctError: Result.Error? = null
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    hdrTag.tag -> {
                        hdrTag.deserialize(xml, null)
                    }
                    rjctTag.tag -> {
                        // With more than one Rjct child, the last one parsed is the one returned.
                        rjctTag.deserialize(xml)?.let { rjctError = it }
                    }
                    else -> {
                        SkippingTag(xml.name).deserialize(xml)
                    }
                }
            }
        }
        return rjctError
    }
}
