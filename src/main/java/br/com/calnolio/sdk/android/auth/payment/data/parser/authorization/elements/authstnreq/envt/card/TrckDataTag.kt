/*
 * Writes track data from an ApiCard as one TrckData element per non-blank track, each holding a
 * track number and its value. ICC and PICC entry read only track 2 from the ICC data, and every
 * other mode reads up to three magnetic-stripe tracks.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiEntryModeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiIccData
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiMagStripeData
import org.xmlpull.v1.XmlSerializer

internal class TrckDataTag(
    private val trckNbTag: TrckNbTag = TrckNbTag(),
    private val trckValTag: TrckValTag = TrckValTag()
) : AbstractTag<ApiCard>() {

    override fun serialize(xml: XmlSerializer, data: ApiCard?) {
        when (data?.entryMode) {
            // Every entry mode other than ICC and PICC goes to the stripe branch, including MAG,
            // PICC_MAG and a null card. A null card then gives null stripe data and writes
            // nothing.
            ApiEntryModeEnum.ICC, ApiEntryModeEnum.PICC -> configureIccTrack(xml, data.iccData)
            else -> configureMagStripeTrack(xml, data?.magStripeData)
        }
    }

    private fun configureIccTrack(xml: XmlSerializer, iccData: ApiIccData?) {
        // Missing ICC data writes no track at all.
        iccData?.let {
            addTrack(xml, TRACK_NUMBER_TWO, it.iccTrack2)
        }
    }

    private fun configureMagStripeTrack(xml: XmlSerializer, magStripeData: ApiMagStripeData?) {
        magStripeData?.let {
            addTrack(xml, TRACK_NUMBER_ONE, it.magTrack1)
            addTrack(xml, TRACK_NUMBER_TWO, it.magTrack2)
            addTrack(xml, TRACK_NUMBER_THREE, it.magTrack3)
        }
    }

    /**
     * Each blank track is skipped on its own. For example, stripe data with only track 2 filled
     * writes a single TrckData with TrckNb "2".
     */
    private fun addTrack(xml: XmlSerializer, trackNumber: String, trackData: String) {
        if (trackData.isBlank()) {
            return
        }

        xml.openAndCloseTag(TAG) {
            trckNbTag.serialize(xml, trackNumber)
            trckValTag.serialize(xml, trackData)
        }
    }

    companion object {
        private const val TRACK_NUMBER_ONE = "1"
        private const val TRACK_NUMBER_TWO = "2"
        private const val TRACK_NUMBER_THREE = "3"
        private const val TAG = "TrckData"
    }
}
