package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag

class AuthntcnMtdTag : BasicTag() { override val tag = "AuthntcnMtd" }
class CnttTpTag : BasicTag() { override val tag = "CnttTp" }
class NcrptdKeyTag : BasicTag() { override val tag = "NcrptdKey" }
class PINFrmtTag : BasicTag() { override val tag = "PINFrmt" }
