/*
 * The internal CnttTp text element of the confirmation document, written through BasicTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.sctytrlr

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.BasicTag

internal class CnttTpTag : BasicTag() { override val tag = "CnttTp" }
