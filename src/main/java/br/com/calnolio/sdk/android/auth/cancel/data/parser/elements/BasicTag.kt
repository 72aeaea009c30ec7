/*
 * Text-only request elements whose tag name is a constructor argument, so subclasses only pass
 * that name.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.elements

import org.xmlpull.v1.XmlSerializer

/**
 * An element holding only text.
 */
open class BasicTag(private val tag: String) : AbstractTag<String>() {
    override fun serialize(xml: XmlSerializer, data: String?) = doSerialize(xml, tag, data)
}

class IdTag : BasicTag("Id")
class MsgFctnTag : BasicTag("MsgFctn")

/**
 * Writes the protocol version the requests follow.
 */
class PrtcolVrsnTag : BasicTag("PrtcolVrsn") {
    /**
     * When data is null, the version 2.0 is written instead, and a non-null value given by the
     * caller still wins.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = super.serialize(xml, data ?: VERSION)

    companion object {
        private const val VERSION = "2.0"
    }
}
class SysNmTag : BasicTag("SysNm")
