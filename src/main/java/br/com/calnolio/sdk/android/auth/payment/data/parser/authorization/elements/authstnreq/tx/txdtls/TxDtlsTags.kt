package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag

class AcctTpTag : BasicTag() { override val tag = "AcctTp" }
class CcyTag : BasicTag() { override val tag = "Ccy" }
class InstlmtTpTag : BasicTag() { override val tag = "InstlmtTp" }
class TtlAmtTag : BasicTag() { override val tag = "TtlAmt" }
class TtlNbOfPmtsTag : BasicTag() { override val tag = "TtlNbOfPmts" }
