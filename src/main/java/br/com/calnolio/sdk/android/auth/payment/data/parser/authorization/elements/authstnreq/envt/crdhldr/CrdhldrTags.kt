package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag
import org.xmlpull.v1.XmlSerializer

class AuthntcnMtdTag : BasicTag() { override val tag = "AuthntcnMtd" }

/**
 * The PIN block travels as enveloped data unless told otherwise.
 */
class CnttTpTag : BasicTag() {
    override val tag = "CnttTp"
    /**
     * Only null falls back to EVLP; an empty string is passed through as given, not replaced by
     * the default.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = super.serialize(xml, data ?: "EVLP")
}
class NcrptdKeyTag : BasicTag() { override val tag = "NcrptdKey" }

/**
 * The PIN block is in ISO 9564 format 0 unless told otherwise.
 */
class PINFrmtTag : BasicTag() {
    override val tag = "PINFrmt"
    /**
     * As with CnttTp, only a null value gets the ISO0 default.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = super.serialize(xml, data ?: "ISO0")
}
