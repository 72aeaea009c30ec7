package stone.connections.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Context
import stone.utils.RequestAsyncTaskAbstract

/** Turns the device's Bluetooth on and waits, up to ten seconds, for it to be on. */
class TurnOnBluetooth(context: Context) : RequestAsyncTaskAbstract(context) {

    @Suppress("DEPRECATION", "MissingPermission")
    override fun doInBackground(vararg params: Any?): Any? {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        adapter.enable()
        // Checks up to 100 times, sleeping 100 ms between checks: about ten seconds before giving
        // up.
        for (i in 0 until 100) {
            if (adapter.isEnabled) break
            Thread.sleep(100)
        }
        // The state is read again after the loop, so a switch-on in the last interval still counts
        // as success.
        success = adapter.isEnabled
        return success
    }
}
