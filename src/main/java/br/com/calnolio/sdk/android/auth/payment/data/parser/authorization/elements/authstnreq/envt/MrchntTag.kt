/*
 * Writes the merchant block from ApiMerchantInfo as an Mrchnt element holding an Id element, and
 * writes the short name and then the id inside Id.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.IdTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.ShrtNmTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiMerchantInfo
import org.xmlpull.v1.XmlSerializer

internal class MrchntTag(
    private val shrtNmTag: ShrtNmTag = ShrtNmTag(),
    private val idTag: IdTag = IdTag()
) : AbstractTag<ApiMerchantInfo>() {

    override fun serialize(xml: XmlSerializer, data: ApiMerchantInfo?) {
        // Both containers are opened even when data is null. In that case the short name is left
        // out and idTag receives a null id.
        xml.openAndCloseTag(TAG_MRCHNT) {
            xml.openAndCloseTag(TAG_ID) {
                configureMerchantShortName(xml, data?.shortName)
                idTag.serialize(xml, data?.id)
            }
        }
    }

    private fun configureMerchantShortName(xml: XmlSerializer, merchantShortName: String?) {
        // A null or blank short name is skipped, so no empty ShrtNm element is written.
        if (!merchantShortName.isNullOrBlank()) {
            shrtNmTag.serialize(xml, merchantShortName)
        }
    }

    companion object {
        private const val TAG_MRCHNT = "Mrchnt"
        private const val TAG_ID = "Id"
    }
}
