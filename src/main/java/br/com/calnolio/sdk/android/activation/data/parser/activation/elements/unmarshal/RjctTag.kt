/*
 * Turns a Rjct element into a Result.Error built from the text of its RjctRsn and AddtlInf
 * children. MsgInErr is passed to its own tag, but the result is not kept. Any other child is
 * skipped through a SkippingTag named after it.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AddtlInfTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.MsgInErrTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.RjctRsnTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result
import org.xmlpull.v1.XmlPullParser

class RjctTag(
    private val rjctRsnTag: RjctRsnTag = RjctRsnTag(),
    private val addtlInfTag: AddtlInfTag = AddtlInfTag(),
    private val msgInErrTag: MsgInErrTag = MsgInErrTag()
) : AbstractTag<Result.Error>() {
    override val tag = "Rjct"

    override fun deserialize(xml: XmlPullParser): Result.Error {
        // Both fields start empty, so a Rjct with neither child still yields Result.Error("", "").
        var rjctRsn = ""
        var addtlInf = ""
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    rjctRsnTag.tag -> {
                        // A null result keeps the prior value; if RjctRsn appears twice, the later
                        // non-null text wins.
                        rjctRsnTag.deserialize(xml)?.let { rjctRsn = it }
                    }
                    addtlInfTag.tag -> {
                        addtlInfTag.deserialize(xml)?.let { addtlInf = it }
                    }
                    msgInErrTag.tag -> {
                        msgInErrTag.deserialize(xml)
                    }
                    else -> {
                        SkippingTag(xml.name).deserialize(xml)
                    }
                }
            }
        }
        // Always returns an error object, never null, even when the element held no known
        // children.
        return Result.Error(
            rjctRsn,
            addtlInf
        )
    }
}
