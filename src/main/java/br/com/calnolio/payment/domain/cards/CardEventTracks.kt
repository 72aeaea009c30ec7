package br.com.calnolio.payment.domain.cards

/** Tracks as a check-event (CKE) answer carries them. */
class CardEventTracks(
    track1Len: Int, track1: String, track2Len: Int, track2: String, track3Len: Int, track3: String
) : CardTracks(track1Len, track1, track2Len, track2, track3Len, track3)

/** Tracks as a get-card (GCR) answer carries them. */
class CardProcessTracks(
    track1Len: Int, track1: String, track2Len: Int, track2: String, track3Len: Int, track3: String
) : CardTracks(track1Len, track1, track2Len, track2, track3Len, track3)
