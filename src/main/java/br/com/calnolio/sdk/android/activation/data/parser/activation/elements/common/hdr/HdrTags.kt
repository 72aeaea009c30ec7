/*
 * Header text elements, each setting only the tag name that BasicTag writes and reads.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.hdr

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class DwnldTrfTag : BasicTag() { override val tag = "DwnldTrf" }
class FrmtVrsnTag : BasicTag() { override val tag = "FrmtVrsn" }
class XchgIdTag : BasicTag() { override val tag = "XchgId" }
class CreDtTmTag : BasicTag() { override val tag = "CreDtTm" }
