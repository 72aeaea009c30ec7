/*
 * Gives the text-only XML elements of the activation documents one shared write and read. These
 * pass the subclass's tag name to AbstractTag's doSerialize and doDeserialize, so each subclass
 * below only sets that name.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * An element holding only text.
 */
abstract class BasicTag : AbstractTag<String>() {
    /**
     * Writes data as the text content of the element named by tag.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = doSerialize(xml, tag, data)
    /**
     * Reads the text of the element named by tag and returns null where doDeserialize yields none.
     */
    override fun deserialize(xml: XmlPullParser): String? = doDeserialize(xml, tag)
}

/**
 * The classes from here on differ only in the element name they set.
 */
class AddtlInfTag : BasicTag() { override val tag = "AddtlInf" }
class BrandTypeTag : BasicTag() { override val tag = "BrndTp" }
class DescriptionTag : BasicTag() { override val tag = "Desc" }
class IdTag : BasicTag() { override val tag = "Id" }
class MsgInErrTag : BasicTag() { override val tag = "MsgInErr" }
class NmTag : BasicTag() { override val tag = "Nm" }
class PrvdrIdTag : BasicTag() { override val tag = "PrvdrId" }
class RjctRsnTag : BasicTag() { override val tag = "RjctRsn" }
class SrlNbTag : BasicTag() { override val tag = "SrlNb" }
class TpTag : BasicTag() { override val tag = "Tp" }
class VrsnTag : BasicTag() { override val tag = "Vrsn" }
