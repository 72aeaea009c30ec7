/*
 * Transaction text elements of the cancellation request. Each passes its tag name to BasicTag's
 * constructor.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.BasicTag

class InitrTxIdTag : BasicTag("InitrTxId")
class RcptTxIdTag : BasicTag("RcptTxId")
class TxDtTmTag : BasicTag("TxDtTm")
class TxRefTag : BasicTag("TxRef")
