/*
 * Text-only transaction detail elements; only CcyTag adds behaviour, and the rest write their text
 * through BasicTag as received.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag
import org.xmlpull.v1.XmlSerializer

class AcctTpTag : BasicTag() { override val tag = "AcctTp" }

/**
 * Written in Brazilian reais (ISO 4217 986) unless told otherwise.
 */
class CcyTag : BasicTag() {
    override val tag = "Ccy"
    /**
     * Only null triggers the default; an empty string is passed on unchanged.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = super.serialize(xml, data ?: "986")
}
class InstlmtTpTag : BasicTag() { override val tag = "InstlmtTp" }
class TtlAmtTag : BasicTag() { override val tag = "TtlAmt" }
class TtlNbOfPmtsTag : BasicTag() { override val tag = "TtlNbOfPmts" }
