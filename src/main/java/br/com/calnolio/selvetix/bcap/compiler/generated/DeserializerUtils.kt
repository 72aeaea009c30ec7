/*
 * Parses fixed-width record strings into card track, PIN encryption and card data objects, with
 * one extension function per target type and deserialize choosing among them by the requested
 * class. Each function declares its fields as lazy locals, so a field's substring is only cut and
 * checked when the constructor call at the end reads it, in argument order. The first bad field
 * stops parsing with IllegalArgumentException. Offsets count from the start of the string, gaps
 * between fields are skipped, and characters after the last field are ignored.
 */
package br.com.calnolio.selvetix.bcap.compiler.generated

import br.com.calnolio.payment.domain.cards.CardEventTracks
import br.com.calnolio.payment.domain.cards.CardProcessTracks
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo.CardData
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo.SmartCardTransactionOutput

// Each field is read from a fixed position of the string and must match its pattern.
fun String.deserializeCardProcessTracks(): CardProcessTracks {
    val track1Len: Int by lazy {
        // The inclusive range 9..10 yields two characters, so "07" parses to 7, while "7 " fails
        // the pattern.
        this.substring(9..10).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val track1: String by lazy {
        // The dot does not match line terminators, so a track containing a newline is rejected,
        // while spaces and other padding pass.
        this.substring(11..86).takeIf { it.matches(".{76}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val track2Len: Int by lazy {
        this.substring(87..88).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val track2: String by lazy {
        this.substring(89..125).takeIf { it.matches(".{37}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val track3Len: Int by lazy {
        // Track 3's length takes three digits, unlike the two-digit lengths of tracks 1 and 2.
        this.substring(126..128).takeIf { it.matches("[0-9]{3}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val track3: String by lazy {
        this.substring(129..232).takeIf { it.matches(".{104}".toRegex()) } ?: throw IllegalArgumentException()
    }

    return CardProcessTracks(
        track1Len = track1Len,
        track1 = track1,
        track2Len = track2Len,
        track2 = track2,
        track3Len = track3Len,
        track3 = track3
    )
}

/**
 * Uses the same layout as deserializeCardProcessTracks shifted eight positions earlier, so
 * track1Len sits at 1 instead of 9. It needs at least 225 characters, and index 0 is never read.
 */
fun String.deserializeCardEventTracks(): CardEventTracks {
    val track1Len: Int by lazy {
        this.substring(1..2).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val track1: String by lazy {
        this.substring(3..78).takeIf { it.matches(".{76}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val track2Len: Int by lazy {
        this.substring(79..80).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val track2: String by lazy {
        this.substring(81..117).takeIf { it.matches(".{37}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val track3Len: Int by lazy {
        this.substring(118..120).takeIf { it.matches("[0-9]{3}".toRegex()) }?.toInt()
            ?: throw IllegalArgumentException()
    }

    val track3: String by lazy {
        this.substring(121..224).takeIf { it.matches(".{104}".toRegex()) } ?: throw IllegalArgumentException()
    }

    return CardEventTracks(
        track1Len = track1Len,
        track1 = track1,
        track2Len = track2Len,
        track2 = track2,
        track3Len = track3Len,
        track3 = track3
    )
}

/**
 * Reads one-character flags at 1, 2 and 5, the PIN at 6..21 and the KSN at 22..41, so it needs at
 * least 42 characters. Positions 0, 3 and 4 are not read.
 */
fun String.deserializeSmartCardTransactionOutput(): SmartCardTransactionOutput {
    val encryptedPin: String by lazy {
        // This character class also allows spaces, so a space-padded value passes here but would
        // fail in deserializePinCryptInfo.
        this.substring(6..21).takeIf { it.matches("[0-9a-fA-F ]{16}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val ksn: String by lazy {
        this.substring(22..41).takeIf { it.matches("[0-9a-fA-F ]{20}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val cvmIsSignature: Boolean by lazy {
        // "1" gives true and "0" gives false. Any other character fails the pattern and throws.
        this.substring(1..1).takeIf { it.matches("[0-1]".toRegex()) }?.let { it == "1" } ?: throw IllegalArgumentException()
    }

    val cvmIsOffline: Boolean by lazy {
        this.substring(2..2).takeIf { it.matches("[0-1]".toRegex()) }?.let { it == "1" } ?: throw IllegalArgumentException()
    }

    val cvmIsOnline: Boolean by lazy {
        this.substring(5..5).takeIf { it.matches("[0-1]".toRegex()) }?.let { it == "1" } ?: throw IllegalArgumentException()
    }

    return SmartCardTransactionOutput(
        encryptedPin = encryptedPin,
        ksn = ksn,
        cvmIsSignature = cvmIsSignature,
        cvmIsOffline = cvmIsOffline,
        cvmIsOnline = cvmIsOnline
    )
}

/**
 * Needs at least 36 characters: the PIN at 0..15 and the KSN at 16..35, both limited to hex digits
 * with no spaces.
 */
fun String.deserializePinCryptInfo(): PinCryptInfo {
    val encryptedPin: String by lazy {
        this.substring(0..15).takeIf { it.matches("[0-9a-fA-F]{16}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val ksn: String by lazy {
        this.substring(16..35).takeIf { it.matches("[0-9a-fA-F]{20}".toRegex()) } ?: throw IllegalArgumentException()
    }


    return PinCryptInfo(
        encryptedPin = encryptedPin,
        ksn = ksn
    )
}

/**
 * Needs at least 307 characters. Positions 2..6 and 272..274 lie between fields and are not read.
 */
fun String.deserializeCardData(): CardData {
    val cardTypeId: Int by lazy {
        // Each of the two digits must be 0 to 6, so "06" gives 6 and "16" gives 16, but "07" is
        // rejected.
        this.substring(0..1).takeIf { it.matches("[0-6]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val aidIndex: Int by lazy {
        this.substring(7..8).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val track1Len: Int by lazy {
        this.substring(9..10).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val fullTrack1: String by lazy {
        this.substring(11..86).takeIf { it.matches(".{76}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val track2Len: Int by lazy {
        this.substring(87..88).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val fullTrack2: String by lazy {
        this.substring(89..125).takeIf { it.matches(".{37}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val track3Len: Int by lazy {
        this.substring(126..128).takeIf { it.matches("[0-9]{3}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val fullTrack3: String by lazy {
        this.substring(129..232).takeIf { it.matches(".{104}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val panLen: Int by lazy {
        this.substring(233..234).takeIf { it.matches("[0-9]{2}".toRegex()) }?.toInt() ?: throw IllegalArgumentException()
    }

    val fullPan: String by lazy {
        // The PAN is returned at its full 19-character width, padding included. panLen is parsed
        // separately and is not applied to it.
        this.substring(235..253).takeIf { it.matches(".{19}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val panSeqNumber: String by lazy {
        // Kept as a String, so a leading zero as in "01" is preserved.
        this.substring(254..255).takeIf { it.matches("[0-9]{2}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val fullLabel: String by lazy {
        this.substring(256..271).takeIf { it.matches(".{16}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val cardholderName: String by lazy {
        this.substring(275..300).takeIf { it.matches(".{26}".toRegex()) } ?: throw IllegalArgumentException()
    }

    val expiryDate: String by lazy {
        // Only six digits are required; the value itself is not checked any further.
        this.substring(301..306).takeIf { it.matches("[0-9]{6}".toRegex()) } ?: throw IllegalArgumentException()
    }

    return CardData(
        cardTypeId = cardTypeId,
        aidIndex = aidIndex,
        track1Len = track1Len,
        fullTrack1 = fullTrack1,
        track2Len = track2Len,
        fullTrack2 = fullTrack2,
        track3Len = track3Len,
        fullTrack3 = fullTrack3,
        panLen = panLen,
        fullPan = fullPan,
        panSeqNumber = panSeqNumber,
        fullLabel = fullLabel,
        cardholderName = cardholderName,
        expiryDate = expiryDate
    )
}

/**
 * Being inline with a reified T makes T::class available at run time, as in
 * deserialize<PinCryptInfo>(). Dispatch compares exact classes, so a subtype or any other type
 * throws IllegalArgumentException. The unchecked cast holds because each branch returns the class
 * it matched.
 */
inline fun <reified T : Any> String.deserialize(): T {
    @Suppress("UNCHECKED_CAST")
    return when (T::class) {
        CardProcessTracks::class -> this.deserializeCardProcessTracks()
        CardEventTracks::class -> this.deserializeCardEventTracks()
        SmartCardTransactionOutput::class -> this.deserializeSmartCardTransactionOutput()
        PinCryptInfo::class -> this.deserializePinCryptInfo()
        CardData::class -> this.deserializeCardData()
        else -> throw IllegalArgumentException()
    } as T
}
