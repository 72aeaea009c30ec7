/*
 * Holds three card track strings with their declared lengths and exposes each track trimmed to
 * that length.
 */
package br.com.calnolio.payment.domain.cards

open class CardTracks(
    open val track1Len: Int,
    open val track1: String,
    open val track2Len: Int,
    open val track2: String,
    open val track3Len: Int,
    open val track3: String
) {
    /**
     * Computed once on first access; a length longer than its string or below zero makes substring
     * throw.
     */
    val tracks by lazy {
        arrayOf(
            track1.substring(0, track1Len),
            track2.substring(0, track2Len),
            track3.substring(0, track3Len),
        )
    }
}
