/*
 * Checks fixed-width string layouts in both directions. Answers are parsed into card data, chip
 * output and PIN encryption info; transactions, AIDs and online results are serialized; tags are
 * cut from pinpad answers per command. Fields are positional, so the inputs are built by padding
 * each value to its width. A wrong pad shifts every later field and breaks the assertions.
 */
package br.com.calnolio.selvetix.bcap.compiler.generated

import br.com.calnolio.payment.domain.datamodel.Aid
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.transaction.SmartCardTransaction
import br.com.calnolio.payment.domain.transaction.Transaction
import br.com.calnolio.selvetix.pal.hal.extensions.extractIssuerScriptResult
import br.com.calnolio.selvetix.pal.hal.extensions.extractTags
import br.com.calnolio.selvetix.pal.hal.extensions.prefixWithLen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LayoutsTest {
    /**
     * The card answer is assembled field by field with padEnd so each value sits at its fixed
     * offset. The two digits before each padded value equal its length: 10 for B1234^NAME, 21 for
     * the track and 16 for the PAN.
     */
    private val gcr = "03" + "00000" + "04" + "10" + "B1234^NAME".padEnd(76) + "21" + "4000000000000002D3112".padEnd(37) +
        "000" + "".padEnd(104) + "16" + "4000000000000002".padEnd(19) + "01" + "VISA CREDITO".padEnd(16) + "000" +
        "FULANO".padEnd(26) + "311231"

    @Test
    fun cardDataLayout() {
        val card = gcr.deserializeCardData()
        // aidIndex 4 comes from the 04 field and panSeqNumber from the 01 field placed after the
        // PAN.
        assertEquals(4, card.aidIndex)
        assertEquals("01", card.panSeqNumber)
        val info = card.toCardInfo()
        assertEquals(CardInfo.CaptureModeEnum.ICC, info.captureMode)
        assertEquals("4000000000000002", info.pan)
        // tracks[1] is the 21-character field, showing that the length prefix is not part of the
        // track value.
        assertEquals("4000000000000002D3112", info.tracks[1])
        // The generic deserialize must agree with deserializeCardData on the tracks; toList makes
        // the comparison by content.
        assertEquals(card.tracks.toList(), gcr.deserialize<CardInfo.CardData>().tracks.toList())
    }

    /**
     * Only the first two characters differ from the valid answer, so the IllegalArgumentException
     * comes from the leading digits alone: 07 is above six.
     */
    @Test(expected = IllegalArgumentException::class)
    fun cardTypeDigitsAboveSixAreRejected() {
        ("07" + gcr.drop(2)).deserializeCardData()
    }

    @Test
    fun chipOutputLayouts() {
        // The chip answer is five leading characters, one digit, and then the two values
        // toPinCryptInfo returns.
        val goc = "20000" + "1" + "0123456789ABCDEF" + "FFFF9876543210E00001"
        val out = goc.deserializeSmartCardTransactionOutput()
        assertEquals(PinCryptInfo("0123456789ABCDEF", "FFFF9876543210E00001"), out.toPinCryptInfo())
        // With the prefix 20001 and the digit 0 in place of 20000 and 1, toPinCryptInfo returns
        // null.
        assertNull(("20001" + "0" + goc.drop(6)).deserializeSmartCardTransactionOutput().toPinCryptInfo())
        // Dropping the first six characters leaves only the two values, which
        // deserializePinCryptInfo parses into the same PinCryptInfo.
        assertEquals(PinCryptInfo("0123456789ABCDEF", "FFFF9876543210E00001"), goc.drop(6).deserializePinCryptInfo())
    }

    @Test
    fun serializedLayouts() {
        val txn = Transaction(transactionType = "01", amount = 1500, date = "261213", time = "101010", timestamp = "1234567890")
        // The amount 1500 appears as 000000001500, followed by the date, time and timestamp
        // exactly as given.
        assertEquals("0001000000001500261213101010123456789000" + "1", txn.serialize())
        // The transaction serializes to 86 characters, the same width the chip test in
        // SerialPinpadTest pads its input to.
        assertEquals(86, SmartCardTransaction(1500, pinInfo = "316").serialize().length)
        assertEquals("000000001500", SmartCardTransaction(1500).serialize().take(12))
        val aid = Aid(aid = "A0000000041010", aidLen = 7, appName = "MASTERCARD", floorLimitInt = 1000).serialize()
        // Characters 10 to 42 hold the AID left-aligned and zero-filled to 32 characters (14 +
        // 18). Characters 44 to 60 hold the app name space-padded to 16 characters.
        assertEquals("A0000000041010" + "0".repeat(18), aid.substring(10, 42))
        assertEquals("MASTERCARD      ", aid.substring(44, 60))
        val online = PaymentOnlineResult.builder().onlineResult(PaymentOnlineResult.OnlineResultEnum.APPROVED)
            .authorizationCode("00").issuerScripts("9F1801").build()
        assertEquals("0000003" + "9F1801" + "000", online.serialize())
    }

    @Test
    fun tagsAreCutFromEachAnswer() {
        // prefixWithLen prepends the length as three digits: 9F27 has 4 characters, which gives
        // 0029F27.
        assertEquals("0029F27", "9F27".prefixWithLen())
        val fnc = "0004" + "9F270140" + "039F1B01"
        // For FNC, extractTags returns the block after the four-digit prefix, and
        // extractIssuerScriptResult returns what follows that block. A prefix of 0009 with nothing
        // after it yields null.
        assertEquals("9F270140", fnc.extractTags("FNC"))
        assertEquals("039F1B01", fnc.extractIssuerScriptResult())
        assertNull("0009".extractTags("FNC"))
        // Each command has its own start offset: tags begin after 45 characters for GOC, with the
        // trailing 000 left out, and at offset 345 for GCR. A null answer gives null.
        assertEquals("9F2701", ("x".repeat(45) + "9F2701" + "000").extractTags("GOC"))
        assertEquals("5F3401", (gcr.padEnd(345, '0') + "5F3401").extractTags("GCR"))
        assertNull(null.extractTags("GOC"))
    }

    /**
     * A command outside FNC, GOC and GCR, such as GPN, throws UnsupportedOperationException before
     * the input is used, even when the input is empty.
     */
    @Test(expected = UnsupportedOperationException::class)
    fun otherCommandsHaveNoTags() {
        "".extractTags("GPN")
    }
}
