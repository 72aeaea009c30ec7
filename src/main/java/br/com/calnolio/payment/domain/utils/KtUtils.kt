/*
 * Looks up a loaded application's label by AID and masks a card number within its track data.
 */
package br.com.calnolio.payment.domain.utils

import br.com.calnolio.payment.domain.datamodel.Aid

object KtUtils {

    @JvmStatic
    fun getAppLabelByLoadedAid(aid: String, aidList: MutableList<Aid>): String {
        val aidInfo = getAidInfo(aid, aidList) ?: return ""
        return aidInfo.appName
    }

    fun getAidInfo(aid: String, aidList: MutableList<Aid>): Aid? {
        // An entry matches when its aid contains the given one, ignoring case; the first match in
        // list order wins, else null.
        return aidList.firstOrNull { it.aid.contains(aid, ignoreCase = true) }
    }

    /**
     *  @brief Mask card number
     *  @param pan card number
     *  @param track card track
     */
    @JvmStatic
    fun maskedTrack(pan: String, track: String): String {
        // A 16-digit pan gives maskLength 12, so the result is twelve '*' followed by the last
        // four digits; that masked pan then overwrites the track's first 16 characters.
        val maskLength = (pan.length - 4).coerceAtLeast(0)
        val obfuscatedPAN = pan.replaceRange(
            0 until if (maskLength < 0) 0 else maskLength,
            "*".repeat(maskLength)
        )

        if (track.isNullOrEmpty() || track.length < obfuscatedPAN.length) {
            return track
        }

        return track.replaceRange(obfuscatedPAN.indices, obfuscatedPAN)
    }

}
