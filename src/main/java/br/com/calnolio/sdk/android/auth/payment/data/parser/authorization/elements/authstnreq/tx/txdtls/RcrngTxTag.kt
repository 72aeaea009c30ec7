/*
 * Writes the RcrngTx element from instalment data: an instalment type code, then the total number
 * of payments as text. The element is written even when the instalment is null, in which case it
 * gets type NONE and a total of "0".
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiInstalment
import org.xmlpull.v1.XmlSerializer

class RcrngTxTag(
    private val instlmtTpTag: InstlmtTpTag = InstlmtTpTag(),
    private val ttlNbOfPmtsTag: TtlNbOfPmtsTag = TtlNbOfPmtsTag()
) : AbstractTag<ApiInstalment>() {

    override fun serialize(xml: XmlSerializer, data: ApiInstalment?) {
        openAndCloseTag(xml, TAG) {
            instlmtTpTag.serialize(xml, getInstalmentType(data))
            ttlNbOfPmtsTag.serialize(xml, getTotalInstalment(data).toString())
        }
    }

    /**
     * A total of zero wins over the interest flag. Otherwise a true hasInterest picks ISSR, and
     * false or null picks MCHT. Example: a total of 3 with interest gives ISSR, and 3 without
     * interest gives MCHT.
     */
    private fun getInstalmentType(data: ApiInstalment?): String {
        return if (getTotalInstalment(data) == NO_INSTALLMENTS) {
            INSTALMENT_TYPE_NONE
        } else if (data?.hasInterest() == true) {
            INSTALMENT_TYPE_ISSUER
        } else {
            INSTALMENT_TYPE_MERCHANT
        }
    }

    private fun getTotalInstalment(instalment: ApiInstalment?): Int {
        // A null instalment or a null total both count as 0.
        return instalment?.total ?: 0
    }

    companion object {
        private const val TAG = "RcrngTx"
        private const val NO_INSTALLMENTS = 0
        private const val INSTALMENT_TYPE_NONE = "NONE"
        private const val INSTALMENT_TYPE_ISSUER = "ISSR"
        private const val INSTALMENT_TYPE_MERCHANT = "MCHT"
    }
}
