package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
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
        // A card without an expiry date, or no card, writes the tag empty.
        if (data.isNullOrEmpty()) return super.serialize(xml, data)
        // Sets the two-digit year window to start on the first day of this month, so "2905" parses
        // as May 2029 and is written as "2029-05", and a card expiring this month keeps this year.
        val now = Calendar.getInstance()
        dateInputFormat.set2DigitYearStart(GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).time)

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
