package br.com.calnolio.payment.domain.datamodel

/**
 * A card as read: capture mode, PAN and the cardholder data.
 */
data class CardInfo(
    val captureMode: CaptureModeEnum?,
    val pan: String,
    val cardHolderName: String = "",
    val expiryDate: String = "",
    val panSequenceNumber: String = "",
    val label: String = "",
    val tracks: Array<String> = emptyArray()
) {
    enum class CaptureModeEnum { MAG, ICC, PICC, PICC_MAG, QR_CODE }

    /**
     * A get-card answer: the card type (00 stripe, 03 chip, 05 contactless stripe, 06
     * contactless chip), the AID record index, tracks, PAN and cardholder data, each field
     * fixed-width.
     */
    class CardData(
        val cardTypeId: Int,
        val aidIndex: Int,
        val track1Len: Int,
        val fullTrack1: String,
        val track2Len: Int,
        val fullTrack2: String,
        val track3Len: Int,
        val fullTrack3: String,
        val panLen: Int,
        val fullPan: String,
        val panSeqNumber: String,
        val fullLabel: String,
        val cardholderName: String,
        val expiryDate: String
    ) {
        /**
         * Fields are fixed-width; each length cuts the padding, e.g. track2Len 16 keeps the first
         * 16 characters.
         */
        val tracks get() = arrayOf(fullTrack1.take(track1Len), fullTrack2.take(track2Len), fullTrack3.take(track3Len))
        /**
         * The label arrives padded to its width.
         */
        val label get() = fullLabel.trim()
        val pan get() = fullPan.take(panLen)

        /**
         * Any other card type code gives a null capture mode rather than failing.
         */
        fun toCardInfo() = CardInfo(
            when (cardTypeId) {
                0 -> CaptureModeEnum.MAG
                3 -> CaptureModeEnum.ICC
                5 -> CaptureModeEnum.PICC_MAG
                6 -> CaptureModeEnum.PICC
                else -> null
            },
            pan, cardholderName.trim(), expiryDate, panSeqNumber, label, tracks
        )

        /**
         * Defaults come from this answer; aid is empty unless given.
         */
        fun toCachedTransInfo(
            aid: String = "",
            panSequenceNumber: String? = panSeqNumber,
            transactionCurrencyCode: String? = null,
            cvmResults: String? = null,
            applicationCurrencyCode: String? = null,
            issuerCountryCode: String? = null,
            pan: String = this.pan
        ) = CachedTransInfo(
            aid, pan, panSequenceNumber, transactionCurrencyCode, cvmResults, applicationCurrencyCode, issuerCountryCode
        )
    }
}

/** What the chip flow keeps of the card between its steps. */
data class CachedTransInfo(
    val aid: String,
    val pan: String,
    val panSequenceNumber: String?,
    val transactionCurrencyCode: String?,
    val cvmResults: String?,
    val applicationCurrencyCode: String?,
    val issuerCountryCode: String?
)

/**
 * An enciphered PIN block and the DUKPT key serial number it was made with.
 */
data class PinCryptInfo(val encryptedPin: String, val ksn: String) {
    /**
     * Declared outside the constructor, so it is not part of equals, hashCode or copy; it must be
     * set after construction.
     */
    var captureMode: CardInfo.CaptureModeEnum? = null

    /** The PIN block and key serial number, in the order callers take them. */
    fun pinData(): Array<String> = arrayOf(encryptedPin, ksn)

    /** The go-on-chip answer's cardholder verification part. */
    class SmartCardTransactionOutput(
        val encryptedPin: String,
        val ksn: String,
        val cvmIsSignature: Boolean,
        val cvmIsOffline: Boolean,
        val cvmIsOnline: Boolean
    ) {
        /** Null unless an online PIN was captured. */
        fun toPinCryptInfo(): PinCryptInfo? = if (cvmIsOnline) PinCryptInfo(encryptedPin, ksn) else null
    }

    companion object {
        @JvmStatic
        fun ctlsMagstripe() = PinCryptInfo("", "")
    }
}
