/*
 * The CnttTp text element, written and read through BasicTag's shared code.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.sctytrlr

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class CnttTpTag : BasicTag() { override val tag = "CnttTp" }
