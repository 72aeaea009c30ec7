/*
 * Writes the Hdr element of a request. It contains four child elements in a fixed order: three
 * hold constant values and the last holds the creation time. The time comes from dateProvider. It
 * is formatted to the second, with no zone or milliseconds, and uses the US locale.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.hdr

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.xmlpull.v1.XmlSerializer

internal class HdrTag(
    private val dwnldTrfTag: DwnldTrfTag = DwnldTrfTag(),
    private val frmtVrsnTag: FrmtVrsnTag = FrmtVrsnTag(),
    private val xchgIdTag: XchgIdTag = XchgIdTag(),
    private val creDtTmTag: CreDtTmTag = CreDtTmTag(),
    private val dateProvider: () -> Date = { Date() }
) : AbstractTag<Void?>() {
    override val tag: String = "Hdr"
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    // The data argument is ignored; the header's content depends only on the constants and the
    // provided date.
    override fun serialize(xml: XmlSerializer, data: Void?) = openAndCloseTag(xml, tag) {
        dwnldTrfTag.serialize(xml, TAG_DWNLD_TRF_VALUE)
        frmtVrsnTag.serialize(xml, TAG_FRMT_VRSN_VALUE)
        xchgIdTag.serialize(xml, TAG_XCHGID_VALUE)
        creDtTmTag.serialize(xml, dateFormat.format(dateProvider()))
    }

    companion object {
        private const val TAG_DWNLD_TRF_VALUE = "false"
        private const val TAG_FRMT_VRSN_VALUE = "2.0"
        private const val TAG_XCHGID_VALUE = "549"
    }
}
