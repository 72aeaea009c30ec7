/*
 * Transaction-detail text elements of the completion advice, including ICC-related data, each
 * naming its tag.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx.txdtls

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.BasicTag

class CcyTag : BasicTag("Ccy")
class TtlAmtTag : BasicTag("TtlAmt")
class ICCRltdDataTag : BasicTag("ICCRltdData")
