/*
 * Checks which cardholder verification CardVerificationFactory picks for a transaction and what it
 * reports as a (PIN approval, signature needed) pair. Chip and contactless read the CVM result,
 * stripe and contactless stripe read the service code and CVV, QR code needs neither, and an
 * unknown entry mode fails.
 */
package stone.utils.card

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stone.application.enums.EntryMode
import stone.database.transaction.TransactionObject

class CardVerificationTest {
    private fun verify(mode: EntryMode, cvm: String? = null, serviceCode: String? = null, cvv: String? = null) =
        CardVerificationFactory.getCardVerificationInstance(TransactionObject().apply {
            entryMode = mode; this.cvm = cvm; this.serviceCode = serviceCode; this.cvv = cvv
        })

    private fun CardHolderVerification.result() = wasApprovedWithPin() to isSignatureNeeded()

    @Test
    fun chipUsesTheCvmResultsLowerSixBits() {
        // The low six bits of 0x42 are 0x02, enciphered PIN online, so a PIN approval; 0x5E gives
        // 0x1E, signature.
        assertEquals(true to false, verify(EntryMode.CHIP_N_PIN, cvm = "420300").result())
        assertEquals(false to true, verify(EntryMode.CONTACTLESS, cvm = "5E0300").result())
        // PIN by chip plus signature: a signature, and not counted as a PIN approval.
        assertEquals(false to true, verify(EntryMode.CHIP_N_PIN, cvm = "030000").result())
        assertEquals(false to false, verify(EntryMode.CHIP_N_PIN, cvm = null).result())
        // A missing or non-hex CVM gives neither.
        assertEquals(false to false, verify(EntryMode.CHIP_N_PIN, cvm = "ZZ").result())
    }

    @Test
    fun stripeUsesServiceCodeAndCvv() {
        // In ISO 7813 a third service-code digit of 6 asks for a PIN when a pinpad is there, while
        // 1 sets no PIN rule and so gets a signature.
        assertEquals(true to false, verify(EntryMode.MAGNETIC_STRIPE, serviceCode = "206").result())
        assertEquals(false to true, verify(EntryMode.CONTACTLESS_MAG, serviceCode = "201").result())
        assertEquals(false to false, verify(EntryMode.MAGNETIC_STRIPE, serviceCode = "201", cvv = "123").result())
        assertEquals(false to true, verify(EntryMode.MAGNETIC_STRIPE).result())
    }

    @Test
    fun qrCodeNeedsNothingAndUnknownModeFails() {
        assertEquals(false to false, verify(EntryMode.QRCODE).result())
        assertTrue(runCatching { verify(EntryMode.UNKNOWN) }.isFailure)
        // In ISO 7813 a third digit of 5 requires a PIN and 1 does not, and a first digit of 2
        // marks a chip card.
        assertTrue(needPassword("105") && isAnIccCard("226"))
        assertFalse(needPassword("101"))
    }
}
