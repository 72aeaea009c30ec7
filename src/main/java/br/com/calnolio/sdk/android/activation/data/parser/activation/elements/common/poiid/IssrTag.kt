/*
 * The Issr text element, written and read through BasicTag's shared code.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.poiid

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class IssrTag : BasicTag() { override val tag = "Issr" }
