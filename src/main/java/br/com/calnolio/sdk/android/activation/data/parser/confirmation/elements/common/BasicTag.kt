/*
 * Text-only elements of the confirmation document, visible only inside this module. Each subclass
 * names its tag, and BasicTag writes the text through AbstractTag's doSerialize.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common

import org.xmlpull.v1.XmlSerializer

/**
 * An element holding only text.
 */
internal abstract class BasicTag : AbstractTag<String>() {
    /**
     * Only writing is overridden here, and reading is left to AbstractTag, unlike the activation
     * parser's BasicTag, which overrides both.
     */
    override fun serialize(xml: XmlSerializer, data: String?) = doSerialize(xml, tag, data)
}

internal class ActnTpTag : BasicTag() { override val tag = "ActnTp" }
internal class IdTag : BasicTag() { override val tag = "Id" }
internal class ItmNbTag : BasicTag() { override val tag = "ItmNb" }
internal class NmTag : BasicTag() { override val tag = "Nm" }
internal class PrvdrIdTag : BasicTag() { override val tag = "PrvdrId" }
internal class RsltTag : BasicTag() { override val tag = "Rslt" }
internal class SrlNbTag : BasicTag() { override val tag = "SrlNb" }
internal class TpTag : BasicTag() { override val tag = "Tp" }
internal class VrsnTag : BasicTag() { override val tag = "Vrsn" }
