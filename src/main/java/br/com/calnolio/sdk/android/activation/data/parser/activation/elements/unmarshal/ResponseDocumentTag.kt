/*
 * Entry point for a response document. It expects a parser that has consumed nothing yet, steps
 * onto the Document element and returns either the success result from AccptrCfgtnUpd or the
 * result from TermnlMgmtRjctn.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result
import org.xmlpull.v1.XmlPullParser

class ResponseDocumentTag(
    private val accptrCfgtnUpdTag: AccptrCfgtnUpdTag = AccptrCfgtnUpdTag(),
    private val termnlMgmtRjctnTag: TermnlMgmtRjctnTag = TermnlMgmtRjctnTag()
) : AbstractTag<Result>() {

    override val tag: String = "Document"

    override fun deserialize(xml: XmlPullParser): Result? {
        // Stays null when neither known child appears; if both appear, the one read last wins.
        var result: Result? = null
        // The parser must still be positioned at the very start of the document
        check(xml.eventType == XmlPullParser.START_DOCUMENT)
        // Kotlin's check throws IllegalStateException otherwise. This next moves off
        // START_DOCUMENT so that readAndPassTag starts on the following event.
        xml.next()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    accptrCfgtnUpdTag.tag -> result = accptrCfgtnUpdTag.deserialize(xml)
                    termnlMgmtRjctnTag.tag -> result = termnlMgmtRjctnTag.deserialize(xml)
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
        return result
    }

}
