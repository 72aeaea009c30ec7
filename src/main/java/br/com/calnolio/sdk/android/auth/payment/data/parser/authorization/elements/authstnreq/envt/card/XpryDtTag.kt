package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.xmlpull.v1.XmlSerializer

internal class XpryDtTag : BasicTag() {

    /**
     * SimpleDateFormat is not thread-safe, so these per-instance formatters must not be shared
     * across threads.
     */
    private val dateInputFormat = SimpleDateFormat("yyMM")
    private val dateOutputFormat = SimpleDateFormat("yyyy-MM", Locale.US)

    override val tag = "XpryDt"

    override fun serialize(xml: XmlSerializer, data: String?) {
        // Sets the two-digit year window to start now, so "2905" parses as May 2029 and is written
        // as "2029-05".
        dateInputFormat.set2DigitYearStart(Date())

        val date = dateInputFormat.parse(truncateDateString(data))

        super.serialize(xml, dateOutputFormat.format(date))
    }

    private fun truncateDateString(data: String?): String? {
        return try {
            // Only the first four characters (yyMM) are parsed; any characters after them are
            // ignored.
            data?.take(4)
        } catch (aioobe: IndexOutOfBoundsException) {
            null
        }
    }
}
