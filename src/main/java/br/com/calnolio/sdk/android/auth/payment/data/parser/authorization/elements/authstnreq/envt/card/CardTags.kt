/*
 * Text-only card elements: each fixes its XML tag name and writes through BasicTag unchanged.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag

class PanTag : BasicTag() { override val tag = "Pan" }
class TrckNbTag : BasicTag() { override val tag = "TrckNb" }
class TrckValTag : BasicTag() { override val tag = "TrckVal" }
