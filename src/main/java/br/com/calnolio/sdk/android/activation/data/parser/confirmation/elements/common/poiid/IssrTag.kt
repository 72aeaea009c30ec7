/*
 * The internal Issr text element of the confirmation document, written through BasicTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.poiid

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.BasicTag

internal class IssrTag : BasicTag() { override val tag = "Issr" }
