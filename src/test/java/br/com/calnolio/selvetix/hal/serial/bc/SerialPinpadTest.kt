/*
 * Drives SerialPinpad against an in-process Bluetooth peer through open, a getDUKPT query,
 * getCard, goOnChip and close, in that order. The callbacks object records the parameter of every
 * onEvent call into events. getCard and goOnChip answer only through callbacks, so their results
 * are awaited on CompletableFutures with a five-second limit.
 */
package br.com.calnolio.selvetix.hal.serial.bc

import br.com.calnolio.payment.domain.transaction.Transaction
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardData
import br.com.calnolio.selvetix.bcap.compiler.generated.serialize
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import br.com.calnolio.selvetix.hal.serial.bc.comm.StandInBluetoothPeer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerialPinpadTest {
    private val events = mutableListOf<String>()
    private val callbacks = object : PinpadCallbacks {
        override fun onAbort() {}
        override fun onEvent(eventId: Int, eventParam: String): Int { events += eventParam; return 0 }
        override fun onShowMenu(eventId: Int, eventParam: String, items: Array<PinpadCallbacks.MenuItem>, menuResult: PinpadCallbacks.MenuResult) {}
        override fun onShowPinEntry(message: String, amount: Long, digits: Int) = 0
    }

    @Test
    fun exchangesCommandsWithTheBluetoothPeer() {
        // The selvetix.terminal.card property is set to chip before the session starts, and the
        // card data returned by getCard below is read as chip card data.
        System.setProperty("selvetix.terminal.card", "chip")
        val pinpad = SerialPinpad(emptyMap(), mutableMapOf(), callbacks, StandInBluetoothPeer())
        assertEquals(0, pinpad.open("00:11:22:33:44:55"))
        assertEquals(PinpadResult("GDU", 42, ""), pinpad.getDUKPT("308"))
        val card = CompletableFuture<PinpadResult>()
        // getCard returns 0 at once; the card answer arrives later through the callback.
        assertEquals(0, pinpad.getCard(Transaction(amount = 1500, timestamp = "0000000000").serialize()) { card.complete(it) })
        assertEquals("5448280000000007", card.get(5, TimeUnit.SECONDS).output!!.deserializeCardData().fullPan.trim())
        val chip = CompletableFuture<PinpadResult>()
        // The chip input is the 12-digit amount padded to the 86-character transaction width, with
        // the tag list in the format prefixWithLen produces.
        pinpad.goOnChip("000000001500".padEnd(86, '0'), "0029F27", "000") { chip.complete(it) }
        assertEquals('2', chip.get(5, TimeUnit.SECONDS).output!![0])
        // These are the onEvent parameters recorded over the whole session, in call order.
        assertEquals(listOf("15:3", "-1:49", "-1:50", "-1:51", "-1:52"), events)
        assertEquals(0, pinpad.close())
    }

    @Test
    fun openWithoutPeerAddressFails() {
        // An empty peer address makes open return 31 instead of the 0 returned for a real address.
        assertEquals(31, SerialPinpad(emptyMap(), mutableMapOf(), callbacks, StandInBluetoothPeer()).open(""))
    }
}
