/*
 * Text-only XML elements: a subclass supplies only its tag name, and BasicTag hands that name and
 * the text to AbstractTag's doSerialize. A subclass may override serialize to fill in a default
 * text first.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.elements

import org.xmlpull.v1.XmlSerializer

/**
 * An element holding only text.
 */
abstract class BasicTag : AbstractTag<String>() {
    abstract val tag: String

    override fun serialize(xml: XmlSerializer, data: String?) = doSerialize(xml, tag, data)
}

class IdTag : BasicTag() { override val tag = "Id" }
class MsgFctnTag : BasicTag() { override val tag = "MsgFctn" }
class PrvdrIdTag : BasicTag() { override val tag = "PrvdrId" }
class ShrtNmTag : BasicTag() { override val tag = "ShrtNm" }
class SrlNbTag : BasicTag() { override val tag = "SrlNb" }
class SysNmTag : BasicTag() { override val tag = "SysNm" }
class VrsnNbTag : BasicTag() { override val tag = "VrsnNb" }

/**
 * Writes the protocol version the requests follow.
 */
class PrtcolVrsnTag : BasicTag() {
    override val tag = "PrtcolVrsn"
    /**
     * The elvis operator replaces only null, so serialize(xml, null) writes "2.0", while "" or
     * "3.0" passes through unchanged.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = super.serialize(xml, data ?: "2.0")
}
