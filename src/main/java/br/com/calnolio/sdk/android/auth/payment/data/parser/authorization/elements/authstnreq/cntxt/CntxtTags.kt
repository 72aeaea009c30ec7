/*
 * Text-only request elements, each fixing its XML tag name and writing through BasicTag.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.BasicTag

class CardDataNtryMdTag : BasicTag() { override val tag = "CardDataNtryMd" }
class TxChanlTag : BasicTag() { override val tag = "TxChanl" }
