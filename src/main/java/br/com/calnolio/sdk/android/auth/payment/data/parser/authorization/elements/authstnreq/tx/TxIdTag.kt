/*
 * Builds the TxId element from two values made at call time, a local timestamp and a random
 * reference, and not from caller data. Both sources are constructor lambdas, so a caller can
 * supply fixed values. Each serialize call invokes them again, giving a new pair every time.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.xmlpull.v1.XmlSerializer

/**
 * AuthstnReq > Tx > TxId
 *
 * ```
 * <Tx>
 *     <TxId>
 *         <TxDtTm>
 *             ISODateTime
 *         </TxDtTm>
 *         <TxRef>
 *             Max35Text
 *         </TxRef>
 *     </TxId>
 * </Tx>
 * ```
 */
internal class TxIdTag(
    private val txDtTmTag: TxDtTmTag = TxDtTmTag(),
    private val txRefTag: TxRefTag = TxRefTag(),
    private val dateProvider: () -> Date = { Date() },
    private val uuidProvider: () -> String = { UUID.randomUUID().toString().replace("-", "") }
) : AbstractTag<Void>() {

    // The pattern has seconds but no milliseconds or zone offset, and with no time zone set it
    // formats in the JVM default zone.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    override fun serialize(xml: XmlSerializer, data: Void?) {
        openAndCloseTag(xml, TAG) {
            txDtTmTag.serialize(xml, dateFormat.format(dateProvider()))
            // The default reference is a UUID with its four hyphens removed, 36 characters down to
            // 32, which fits within Max35Text.
            txRefTag.serialize(xml, uuidProvider())
        }
    }

    companion object {

        private const val TAG = "TxId"
    }
}
