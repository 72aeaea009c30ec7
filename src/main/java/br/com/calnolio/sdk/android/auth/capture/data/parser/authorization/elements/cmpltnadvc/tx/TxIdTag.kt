/*
 * Writes the TxId part from values made at call time, not from data, which is Void and unused: a
 * formatted timestamp goes to TxDtTmTag, then a reference to TxRefTag, both from injectable
 * providers so they can be fixed.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class TxIdTag(
    private val txDtTmTag: TxDtTmTag = TxDtTmTag(),
    private val txRefTag: TxRefTag = TxRefTag(),
    private val dateProvider  : () -> Date = { Date() },
    private val uuidProvider  : () -> String = {
        UUID.randomUUID().toString().replace("-", "")
    },
) : AbstractTag<Void>() {

    // Gives seconds precision with no zone or fraction, in the device's default time zone, and
    // uses Locale.US so digits stay ASCII.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    companion object {
        private const val TAG = "TxId"
    }

    override fun serialize(xml: XmlSerializer, data: Void?) {
        openAndCloseTag(xml, TAG){
            txDtTmTag.serialize(xml, dateFormat.format(dateProvider()))
            txRefTag.serialize(xml, uuidProvider())
        }
    }
}
