/*
 * Transaction-detail text elements of the cancellation request, each naming its tag for BasicTag.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.BasicTag

class CcyTag : BasicTag("Ccy")
class TtlAmtTag : BasicTag("TtlAmt")
class RsnTag : BasicTag("Rsn")
