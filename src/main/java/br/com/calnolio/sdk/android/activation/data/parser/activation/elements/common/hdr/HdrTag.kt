/*
 * Writes and reads the Hdr header element, handing each child element to its own tag object.
 * Serializing always emits DwnldTrf, FrmtVrsn, XchgId and CreDtTm in that order, with fixed
 * companion values and a timestamp from dateProvider. Deserializing walks the children by name,
 * lets each known tag consume its own element, skips unknown ones and keeps no values.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.hdr

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

class HdrTag(
    private val dwnldTrfTag: DwnldTrfTag = DwnldTrfTag(),
    private val frmtVrsnTag: FrmtVrsnTag = FrmtVrsnTag(),
    private val xchgIdTag: XchgIdTag = XchgIdTag(),
    private val creDtTmTag: CreDtTmTag = CreDtTmTag(),
    private val dateProvider: () -> Date = { Date() }
) : AbstractTag<Nothing?>() {
    override val tag = "Hdr"

    // Formats local time with no zone and no milliseconds, and Locale.US keeps ASCII digits
    // whatever the device locale is.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        openAndCloseTag(xml, tag) {
            dwnldTrfTag.serialize(xml, TAG_DWNLD_TRF_VALUE)
            frmtVrsnTag.serialize(xml, TAG_FRMT_VRSN_VALUE)
            // XchgId is written with the fixed value "550" from the companion.
            xchgIdTag.serialize(xml, TAG_CREDTTM_VALUE)
            creDtTmTag.serialize(xml, dateFormat.format(dateProvider()))
        }
    }

    // Only the two-argument form is overridden, so calling deserialize(xml) on this tag still
    // throws from the base class.
    override fun deserialize(xml: XmlPullParser, data: Nothing?) {
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    dwnldTrfTag.tag -> dwnldTrfTag.deserialize(xml)
                    frmtVrsnTag.tag -> frmtVrsnTag.deserialize(xml)
                    xchgIdTag.tag -> xchgIdTag.deserialize(xml)
                    creDtTmTag.tag -> creDtTmTag.deserialize(xml)
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
    }

    companion object {
        private const val TAG_DWNLD_TRF_VALUE = "false"
        private const val TAG_FRMT_VRSN_VALUE = "2.0"
        private const val TAG_CREDTTM_VALUE = "550"
    }
}
