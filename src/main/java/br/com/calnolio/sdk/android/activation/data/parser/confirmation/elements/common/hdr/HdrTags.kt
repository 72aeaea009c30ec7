/*
 * Header text elements of the confirmation document, visible only inside this module. Each sets
 * only its tag name for BasicTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.hdr

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.BasicTag

internal class DwnldTrfTag : BasicTag() { override val tag = "DwnldTrf" }
internal class FrmtVrsnTag : BasicTag() { override val tag = "FrmtVrsn" }
internal class XchgIdTag : BasicTag() { override val tag = "XchgId" }
internal class CreDtTmTag : BasicTag() { override val tag = "CreDtTm" }
