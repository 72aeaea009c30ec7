/*
 * Runs PosMifareProvider inside SdkStand, which is started before each test and stopped after it.
 * The tests check detection, sector authentication, block writes, value operations, backup and
 * restore, and the ErrorsEnum each failure carries. The selvetix.terminal.mifare property makes
 * the card absent and is cleared after each test.
 */
package br.com.calnolio.selvetix.providers

import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.enums.ErrorsEnum
import stone.providers.SdkStand

@RunWith(RobolectricTestRunner::class)
class PosMifareProviderTest {
    /**
     * This key authenticates sector 1 in both tests.
     */
    private val key = ByteArray(6) { 0xFF.toByte() }

    @Before
    fun setUp() { SdkStand.start() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.mifare"); SdkStand.stop() }

    @Test
    fun detectsAuthenticatesAndReadsWritesValuesAndBackups() {
        val provider = PosMifareProvider(SdkStand.context)
        assertTrue(SdkStand.run(provider))
        assertArrayEquals(byteArrayOf(0x04, 0x1A, 0x2B, 0x3C), provider.cardUUID)
        provider.authenticateSector(MifareKeyType.TYPE_A, key, 1)
        // Traced on the first byte: the write sets it to 0, increment by 5 gives 5, backup copies
        // block 0 into block 1, and decrement by 2 gives 3. Restoring from block 1 brings back 5.
        // Bytes 1 to 3 keep their written values.
        provider.writeBlock(1, 0, ByteArray(16) { it.toByte() })
        provider.incrementValue(1, 0, 5)
        provider.backupBlock(1, 0, 1)
        provider.decrementValue(1, 0, 2)
        val block = ByteArray(16)
        provider.readBlock(1, 0, block)
        assertEquals(listOf<Byte>(3, 1, 2, 3), block.take(4))
        provider.restoreBlock(1, 1, 0)
        provider.readBlock(1, 0, block)
        assertEquals(listOf<Byte>(5, 1, 2, 3), block.take(4))
    }

    @Test
    fun noCardAWrongKeyAndAnotherSectorAreTheirErrors() {
        System.setProperty("selvetix.terminal.mifare", "absent")
        val absent = PosMifareProvider(SdkStand.context)
        // With the card absent, run returns false, and listOfErrors holds only
        // MIFARE_DETECT_TIMEOUT.
        assertFalse(SdkStand.run(absent))
        assertEquals(listOf(ErrorsEnum.MIFARE_DETECT_TIMEOUT), absent.listOfErrors)

        System.clearProperty("selvetix.terminal.mifare")
        val provider = PosMifareProvider(SdkStand.context)
        assertTrue(SdkStand.run(provider))
        // The helper returns the ErrorsEnum of a thrown MifareException, or null when the call
        // succeeds.
        fun error(call: () -> Unit) = try { call(); null } catch (e: PosMifareProvider.MifareException) { e.errorEnum }
        assertEquals(ErrorsEnum.MIFARE_INVALID_KEY, error { provider.authenticateSector(MifareKeyType.TYPE_A, ByteArray(6), 1) })
        provider.authenticateSector(MifareKeyType.TYPE_A, key, 1)
        // Only sector 1 is authenticated, so reading from sector 2 fails with
        // MIFARE_NOT_AUTHENTICATED.
        assertEquals(ErrorsEnum.MIFARE_NOT_AUTHENTICATED, error { provider.readBlock(2, 0, ByteArray(16)) })
    }
}
