/*
 * Transaction text elements of the completion advice, each naming its tag for BasicTag.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.BasicTag

class RcptTxIdTag : BasicTag("RcptTxId")
class TxDtTmTag : BasicTag("TxDtTm")
class TxRefTag : BasicTag("TxRef")
