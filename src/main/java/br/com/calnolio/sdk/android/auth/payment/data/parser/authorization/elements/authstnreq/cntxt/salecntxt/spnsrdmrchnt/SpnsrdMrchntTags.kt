/*
 * Text-only request elements under this package, each fixing its XML tag name; all writing,
 * including null handling, comes from BasicTag.serialize.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.salecntxt.spnsrdmrchnt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag

class CityTag : BasicTag() { override val tag = "City" }
class PstlAdrTag : BasicTag() { override val tag = "PstlAdr" }
class RegdIdrTag : BasicTag() { override val tag = "RegdIdr" }
class StrtNmTag : BasicTag() { override val tag = "StrtNm" }
class TaxIdNbTag : BasicTag() { override val tag = "TaxIdNb" }
