/*
 * Connects BluetoothConnectionProvider to a BluetoothPinpad that answers on the far side of a
 * Robolectric shadow RFCOMM socket. setUp starts the SDK and grants BLUETOOTH_CONNECT, which the
 * connection needs. Each test first calls pinpad to set up the device's answers, then runs the
 * provider through SdkStand.run. The tests check what the provider fills into the PinpadObject,
 * keeps in Stone and saves in PinpadDAO, or the error it reports when the pinpad has no keys.
 */
package stone.providers

import android.Manifest
import android.bluetooth.BluetoothAdapter
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.pinpad.BluetoothPinpad
import stone.application.enums.ErrorsEnum
import stone.database.pinpad.PinpadDAO
import stone.utils.PinpadObject
import stone.utils.Stone

@RunWith(RobolectricTestRunner::class)
class BluetoothConnectionProviderTest {
    /**
     * The same address is used for the socket the pinpad answers on and for the PinpadObject
     * handed to the provider. Both must match for the provider to reach this pinpad.
     */
    private val mac = "00:11:22:33:44:55"

    @Before
    fun setUp() {
        SdkStand.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    @After
    fun tearDown() = SdkStand.stop()

    /** The stand-in pinpad on the other end of the socket the provider will open. */
    private fun pinpad(keys: Map<Int, String>) {
        val socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))
        // The pinpad reads what the provider writes from outputStreamSink and replies through
        // inputStreamFeeder. It reports model "D210", serial "SN42" and the given key map; start
        // sets it answering.
        BluetoothPinpad(shadowOf(socket).outputStreamSink, shadowOf(socket).inputStreamFeeder, "D210", "SN42", keys).start()
    }

    @Test
    fun turnsBluetoothOnConnectsAndKeepsThePinpad() {
        // A single key entry, at index 8, is enough for the connection to be accepted.
        pinpad(mapOf(8 to "FFFF9876543210E00001"))
        val pinpadObject = PinpadObject("D210", mac)
        assertTrue(SdkStand.run(BluetoothConnectionProvider(SdkStand.context, pinpadObject)))
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled)
        // The name becomes model and serial joined by a hyphen, "D210" and "SN42" giving
        // "D210-SN42", and both the contactless and print flags come back true.
        assertEquals(listOf("D210-SN42", "SN42", true, true), with(pinpadObject) { listOf(name, serialNumber, isCtlsSupport, isPrintSupport) })
        assertEquals(listOf(pinpadObject), Stone.getPinpadObjectList())
        // Besides the in-memory list, the connected pinpad is saved through PinpadDAO under its
        // MAC address.
        assertEquals(listOf(mac), PinpadDAO(SdkStand.context).getAllPinpads().map { it.macAddress })
    }

    @Test
    fun aPinpadWithoutKeysIsRefused() {
        // With an empty key map the provider reports PINPAD_WITHOUT_KEY only and keeps no
        // connection.
        pinpad(emptyMap())
        val provider = BluetoothConnectionProvider(SdkStand.context, PinpadObject("D210", mac))
        assertFalse(SdkStand.run(provider))
        assertEquals(listOf(ErrorsEnum.PINPAD_WITHOUT_KEY), provider.listOfErrors)
        assertFalse(Stone.isConnectedToPinpad())
    }
}
