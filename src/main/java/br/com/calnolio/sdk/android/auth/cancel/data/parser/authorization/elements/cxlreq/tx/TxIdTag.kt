package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Builds the `<TxId>` tag for the new cancellation transaction.
 *
 * Generates a timestamp with `yyyy-MM-dd'T'HH:mm:ss` format and a unique UUID (without dashes).
 */
class TxIdTag(
    private val txDtTmTag: TxDtTmTag = TxDtTmTag(),
    private val txRefTag: TxRefTag = TxRefTag(),
    private val uuidProvider: () -> String = { UUID.randomUUID().toString().replace("-", "") },
) : AbstractTag<Date>() {
    // SimpleDateFormat is not thread-safe and this instance is shared per tag, so concurrent
    // serialize calls on one TxTag would interleave. The pattern has no zone, so the default time
    // zone applies.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    override fun serialize(
        xml: XmlSerializer,
        data: Date?
    ): Unit = with(xml) {
        openAndCloseTag(xml, TAG) {
            // A null date is passed to format, which does not accept null, so the transaction date
            // time must be set.
            txDtTmTag.serialize(xml, dateFormat.format(data))
            // A fresh reference is generated on every serialize call, so serializing the same
            // request twice gives two different TxRef values.
            txRefTag.serialize(xml, uuidProvider())
        }
    }

    companion object {
        private const val TAG = "TxId"
    }
}
