/*
 * Drives PosPrintProvider under Robolectric. The items queued with addLine and addBase64Image must
 * reach TerminalPrinter.printed in the order they were added, and each must keep its kind: a plain
 * string stays a string, the encoded PNG arrives as a Bitmap, and customized text arrives as
 * PrinterCustomizedText. setUp clears the shared printed list before each test, so counts and
 * indices see only that test's output. A provider with nothing queued must fail the run, record
 * one error and print nothing.
 */
package br.com.calnolio.selvetix.providers

import android.graphics.Bitmap
import android.util.Base64
import br.com.calnolio.selvetix.hal.api.printer.customize.PrinterCustomizedText
import br.com.calnolio.selvetix.hal.terminal.TerminalPrinter
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.enums.StoneTextAlignment
import stone.application.enums.StoneTextSize
import stone.application.interfaces.StoneCustomizedText
import stone.providers.SdkStand

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PosPrintProviderTest {
    @Before
    fun setUp() { SdkStand.start(); TerminalPrinter.printed.clear() }

    @After
    fun tearDown() = SdkStand.stop()

    @Test
    fun printsLinesAndImagesInOrder() {
        // Compressing an 8 by 4 bitmap to PNG gives real image bytes, so the Base64 item is a
        // decodable image; the test expects it to be printed as a Bitmap.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val provider = PosPrintProvider(SdkStand.context).apply {
            addLine("RECIBO")
            addBase64Image(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
            addLine(StoneCustomizedText("TOTAL", StoneTextSize.BIG_16_COLUMNS, StoneTextAlignment.RIGHT))
        }
        assertTrue(SdkStand.run(provider))
        assertEquals(3, TerminalPrinter.printed.size)
        assertEquals("RECIBO", TerminalPrinter.printed[0])
        assertTrue(TerminalPrinter.printed[1] is Bitmap)
        with(TerminalPrinter.printed[2] as PrinterCustomizedText) {
            // The SDK's alignment and size enums come out as the printer's own types, so comparing
            // them by name checks that RIGHT and BIG_16_COLUMNS were carried across.
            assertEquals(listOf("TOTAL", "RIGHT", "BIG_16_COLUMNS"), listOf(getText(), getAlignment().name, getTextSize().name))
        }
    }

    @Test
    fun anEmptyBufferIsAPrinterError() {
        val provider = PosPrintProvider(SdkStand.context)
        assertFalse(SdkStand.run(provider))
        // Running an empty buffer records exactly one error.
        assertEquals(1, provider.listOfErrors.size)
        assertTrue(TerminalPrinter.printed.isEmpty())
    }
}
