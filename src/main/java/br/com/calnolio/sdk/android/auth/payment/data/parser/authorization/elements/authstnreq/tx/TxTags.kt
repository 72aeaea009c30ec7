/*
 * Text-only transaction elements, each fixing its XML tag name. None overrides serialize, so each
 * writes whatever text BasicTag receives, with no default.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag

class InitrTxIdTag : BasicTag() { override val tag = "InitrTxId" }
class MrchntCtgyCdTag : BasicTag() { override val tag = "MrchntCtgyCd" }
class SaleRefIdTag : BasicTag() { override val tag = "SaleRefId" }
class TxDtTmTag : BasicTag() { override val tag = "TxDtTm" }
class TxRefTag : BasicTag() { override val tag = "TxRef" }
