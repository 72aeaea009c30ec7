/*
 * Writes the SpnsrdMrchnt element from an ApiRequest's sponsoredMerchantInfo by handing one field
 * to each child tag inside a single openAndCloseTag block. Every child serializer is a constructor
 * parameter with a default instance, so a caller can supply a different serializer for any
 * element.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.salecntxt.spnsrdmrchnt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

class SpnsrdMrchntTag(
    private val cityTag: CityTag = CityTag(),
    private val pstlAdrTag: PstlAdrTag = PstlAdrTag(),
    private val strtNmTag: StrtNmTag = StrtNmTag(),
    private val taxIdNbTag: TaxIdNbTag = TaxIdNbTag(),
    private val regdIdrTag: RegdIdrTag = RegdIdrTag(),
    private val bldgNbTag: BldgNbTag = BldgNbTag(),
    private val ctryCdTag: CtryCdTag = CtryCdTag(),
    private val ctrySubDvsnTag: CtrySubDvsnTag = CtrySubDvsnTag(),
    private val emailTag: EmailTag = EmailTag(),
    private val lglNmTag: LglNmTag = LglNmTag(),
    private val nghbrhdTag: NghbrhdTag = NghbrhdTag(),
    private val phneNbTag: PhneTag = PhneTag(),
    private val taxIdTpTag: TaxIdTpTag = TaxIdTpTag(),
    private val urlTag: UrlAdrTag = UrlAdrTag(),
    private val paymentGatewayId: MrchntPmtGtwyIdTag = MrchntPmtGtwyIdTag()
): AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        // spInfo is null when data is null or carries no sponsoredMerchantInfo. Every child is
        // still called and receives null, and the string tags shown here then write nothing.
        val spInfo = data?.sponsoredMerchantInfo

        // Children are written in the order of these calls, not in constructor order: LglNm comes
        // after RegdIdr and before BldgNb.
        openAndCloseTag(xml, TAG) {
            cityTag.serialize(xml, spInfo?.city)
            pstlAdrTag.serialize(xml, spInfo?.postalAddress)
            strtNmTag.serialize(xml, spInfo?.streetName)
            taxIdNbTag.serialize(xml, spInfo?.taxIdentificationNumber)
            regdIdrTag.serialize(xml, spInfo?.registeredIdentifier)
            lglNmTag.serialize(xml, spInfo?.legalName)
            bldgNbTag.serialize(xml, spInfo?.buildingNumber)
            ctryCdTag.serialize(xml, spInfo?.countryCode)
            // CtrySubDvsn is filled from state here, and UrlAdr is filled further down from
            // siteUrl.
            ctrySubDvsnTag.serialize(xml, spInfo?.state)
            emailTag.serialize(xml, spInfo?.email)
            nghbrhdTag.serialize(xml, spInfo?.neighborhood)
            phneNbTag.serialize(xml, spInfo?.phone)
            taxIdTpTag.serialize(xml, spInfo?.taxIdentificationType)
            urlTag.serialize(xml, spInfo?.siteUrl)
            paymentGatewayId.serialize(xml, spInfo?.paymentGatewayId)
        }
    }

    companion object {

        private const val TAG = "SpnsrdMrchnt"
    }
}
