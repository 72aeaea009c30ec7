/*
 * Implements the pinpad byte channel over a Bluetooth RFCOMM socket. setup must come before open,
 * which resolves the stored address through the default adapter and connects; write and read then
 * use that socket until close drops it.
 */
package br.com.calnolio.selvetix.hal.serial.bc.comm

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import java.util.UUID

/**
 * Serial port profile link to the paired pinpad whose address setup gives as BT_ADDRESS.
 */
@SuppressLint("MissingPermission")
class BTCommunicationChannel : CommunicationChannel {
    private var address: String? = null
    private var socket: BluetoothSocket? = null

    override fun setup(config: Map<String, String>) {
        address = config["BT_ADDRESS"]
    }

    @Suppress("DEPRECATION")
    override fun open() {
        // A device with no Bluetooth adapter yields null here and ends in the
        // IllegalStateException.
        val device = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
            ?: throw IllegalStateException("Bluetooth unavailable")
        // connect blocks until the link is up or throws, so open returns only with a connected
        // socket.
        socket = device.createRfcommSocketToServiceRecord(SPP).apply { connect() }
    }

    override fun close() {
        socket?.close()
        socket = null
    }

    override fun write(data: ByteArray) {
        (socket ?: throw IllegalStateException("Not connected")).outputStream.apply { write(data); flush() }
    }

    /**
     * Before open or after close there is no socket, so read returns -1, the end-of-channel value
     * the protocol reader stops on.
     */
    override fun read(buffer: ByteArray): Int = socket?.inputStream?.read(buffer) ?: -1

    companion object {
        /**
         * The standard Serial Port Profile service UUID.
         */
        private val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
