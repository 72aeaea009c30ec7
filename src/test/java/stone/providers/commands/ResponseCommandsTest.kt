/*
 * Builds pinpad answers in their fixed-width text layout and checks how GcrResponseCommand,
 * GocResponseCommand and GpnResponseCommand parse them. Card data is held encrypted, and the
 * decrypted extension properties recover the plain values. The card constants and the gcr, goc and
 * gpn builders are top-level, so XmlBuilderTest uses the same answers. Before each test, the key
 * store provider is installed and SecurityWrapper is initialized, so that encryption works while
 * the commands parse.
 */
package stone.providers.commands

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.keystore.AndroidKeyStoreProvider
import stone.application.enums.EntryMode
import stone.encryption.SecurityWrapper
import stone.providers.commands.gcr.GcrResponseCommand
import stone.providers.commands.goc.GocResponseCommand
import stone.providers.commands.gpn.GpnResponseCommand
import stone.utils.extensions.decryptedEmvData
import stone.utils.extensions.decryptedExpirationDate
import stone.utils.extensions.decryptedFirstTrack
import stone.utils.extensions.decryptedKeySerialNumber
import stone.utils.extensions.decryptedPanCard
import stone.utils.extensions.decryptedPinBlk
import stone.utils.extensions.decryptedSecondTrack

/**
 * These values are shared with XmlBuilderTest, whose assertions compare against them.
 */
const val PAN = "4761739001010010"
const val TRACK1 = "B4761739001010010^SILVA/JOAO^30122011143800000000"
const val TRACK2 = "4761739001010010=30122011143804400"
const val PIN_BLOCK = "0123456789ABCDEF"
const val KSN = "FFFF9876543210E00001"

/**
 * Left-pads with zeros to width n, so 3.digits(2) gives "03". A number longer than n is kept
 * whole, which would shift every later field.
 */
private fun Int.digits(n: Int) = toString().padStart(n, '0')

/** A GCR answer in the pinpad's fixed-width layout: card type 0 stripe, 3 chip. */
fun gcr(cardType: Int, track1: String, track2: String, pan: String = PAN) = "GCR000" + "000" +
    cardType.digits(2) + "0" + "01" + "02" + "03" +
    track1.length.digits(2) + track1.padEnd(76) + track2.length.digits(2) + track2.padEnd(37) +
    "000" + "".padEnd(104) + pan.length.digits(2) + pan.padEnd(19) + "01" + "VISA CREDITO".padEnd(16) +
    "201" + "".padEnd(26) + "".padEnd(29) + "076" + "000"

/**
 * After the header, the layout is a decision digit "2", four zeros, the online-PIN flag, the
 * 16-character PIN block and the 20-character KSN. Next come the EMV length in bytes as three
 * digits, the EMV hex itself and "000". The default 14 hex characters give the length "007".
 */
fun goc(pinOnline: Boolean, emv: String = "9F2701809F3602") = "GOC000" + "000" + "2" + "0" + "0" + "0" + "0" +
    (if (pinOnline) "1" else "0") + PIN_BLOCK + KSN + (emv.length / 2).digits(3) + emv + "000"

/**
 * A GPN answer is just the header, the PIN block and the KSN.
 */
fun gpn() = "GPN000" + "000" + PIN_BLOCK + KSN

/** The pinpad's GCR / GOC / GPN answers as the commands parse them; card data is kept encrypted. */
@RunWith(RobolectricTestRunner::class)
class ResponseCommandsTest {

    @Before
    fun encryption() {
        AndroidKeyStoreProvider.install()
        SecurityWrapper.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun chipReadTakesPanFromItsFieldAndExpiryFromTheTrack() {
        // The PAN field is filled, so a chip read takes its PAN from there.
        val chip = GcrResponseCommand(gcr(3, "", TRACK2))

        assertEquals(EntryMode.CHIP_N_PIN, chip.entryMode)
        assertEquals(PAN, chip.decryptedPanCard)
        // The stored PAN differs from the plain one, while decryptedPanCard recovers it.
        assertNotEquals(PAN, chip.panCard)
        // The expiry "3012" is taken from the track after the '=', not from a separate field.
        assertEquals("3012", chip.decryptedExpirationDate)
        assertEquals(TRACK2, chip.decryptedSecondTrack!!.trim())
        assertEquals("201", chip.serviceCode)
        // The issuer country field "076" is parsed as the integer 76.
        assertEquals(76, chip.issuerCountryCode)
    }

    @Test
    fun stripeReadTakesCardDataFromTheTracks() {
        // The PAN field here holds a different number, yet the stripe read takes the PAN from the
        // tracks and ignores the field.
        val stripe = GcrResponseCommand(gcr(0, TRACK1, TRACK2, pan = "5555000011112222"))

        assertEquals(EntryMode.MAGNETIC_STRIPE, stripe.entryMode)
        assertEquals(PAN, stripe.decryptedPanCard)
        assertEquals("3012", stripe.decryptedExpirationDate)
        assertEquals(TRACK1, stripe.decryptedFirstTrack!!.trim())
        // Tracks that do not parse leave a stripe read with no PAN and no expiry.
        val unreadable = GcrResponseCommand(gcr(0, "", "4761739001010010"))
        assertNull(unreadable.panCard)
        assertNull(unreadable.expirationDate)
    }

    @Test
    fun shortGcrKeepsWhatWasReadBeforeItEnds() {
        // 6+3+9+2+76 covers everything through the full first track. The last 10 characters hold
        // track 2's length "34" and only 8 of its 37 characters.
        val short = GcrResponseCommand(gcr(3, TRACK1, TRACK2).take(6 + 3 + 9 + 2 + 76 + 10))

        assertEquals(3, short.cardType)
        assertEquals(TRACK1, short.decryptedFirstTrack!!.trim())
        // The cut-off second track decrypts to the empty string rather than null, and no PAN is
        // read.
        assertEquals("", short.decryptedSecondTrack)
        assertNull(short.panCard)
    }

    @Test
    fun gocAndGpnCarryPinBlockKsnAndEmvData() {
        val online = GocResponseCommand(goc(pinOnline = true))
        assertTrue(online.isPinOnline)
        // The decision is the digit right after the header, "2" in goc's layout.
        assertEquals(2, online.decision)
        assertEquals(PIN_BLOCK, online.decryptedPinBlk)
        assertNotEquals(PIN_BLOCK, online.pinBlk)
        assertEquals(KSN, online.decryptedKeySerialNumber)
        // 14 hex characters of EMV data count as 7 bytes.
        assertEquals(7, online.emvDataLength)
        assertEquals("9F2701809F3602", online.decryptedEmvData)
        assertFalse(GocResponseCommand(goc(pinOnline = false, emv = "")).isPinOnline)
        // A response cut short is a denial, not an approval.
        assertEquals(GocResponseCommand.Decision.DENIED_TRANSACTION.value, GocResponseCommand(goc(pinOnline = true).take(12)).decision)

        val gpn = GpnResponseCommand(gpn())
        assertEquals(PIN_BLOCK, gpn.decryptedPinBlk)
        assertEquals(KSN, gpn.decryptedKeySerialNumber)
    }
}
