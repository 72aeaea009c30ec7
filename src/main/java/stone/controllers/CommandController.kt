/*
 * Drives a Bluetooth pinpad. A command writer and a command reader share the pinpad's input and
 * output streams, and every command goes through sendCommand, which hands the writer, reader and
 * request to a connection controller. The OPN, CLO, GIN and GDU shortcuts build their frame text
 * as the id, a three-digit data length and the data, then send it through that same path.
 */
package stone.controllers

import stone.connections.bluetooth.BluetoothConnectionController
import stone.providers.commands.CommandReader
import stone.providers.commands.CommandRequestAbstract
import stone.providers.commands.CommandResponseAbstract
import stone.providers.commands.CommandWriter
import stone.providers.commands.PasswordListenerInterface
import stone.providers.commands.gdu.GduResponseCommand
import stone.providers.commands.gin.GinResponseCommand
import stone.utils.PinpadObject

/**
 * Sends commands to a Bluetooth pinpad over its streams and returns the parsed answers; a broken
 * connection is retried through [BluetoothConnectionController].
 */
class CommandController(private val pinpadObject: PinpadObject) {
    /**
     * The writer builds its own CommandReader on these streams to wait for ACKs, so the writer and
     * this reader both read the same input stream.
     */
    private val commandWriter = CommandWriter(pinpadObject.inputStream, pinpadObject.outPutStream)
    private val commandReader = CommandReader(pinpadObject.inputStream, pinpadObject.outPutStream)
    /**
     * Created on the first sendCommand call, not when the controller is constructed.
     */
    private val bluetoothConnectionController by lazy { BluetoothConnectionController(pinpadObject) }

    fun setCommandReaderTimeout(timeout: Int) = commandReader.setTimeOut(timeout)

    fun sendCommand(request: CommandRequestAbstract, passwordListener: PasswordListenerInterface?): CommandResponseAbstract? =
        bluetoothConnectionController.bluetoothConnection(this, commandWriter, commandReader, request, passwordListener)

    fun sendOpnCommand(): CommandResponseAbstract = send("OPN")

    /**
     * CLO carries 32 spaces, so its frame text is CLO032 followed by 32 blanks.
     */
    fun sendCloCommand(): CommandResponseAbstract = send("CLO", "%-32s".format(""))

    /**
     * The cast assumes the reader answers GIN with a GinResponseCommand; any other answer type
     * throws ClassCastException.
     */
    fun sendGinCommand(): GinResponseCommand = send("GIN", "00") as GinResponseCommand

    /**
     * For example, acqidx 4 and method 1 give the data 041 and the frame text GDU003041; an acqidx
     * of 100 or more widens the data to four digits.
     */
    fun sendGduCommand(acqidx: Int, method: Int): GduResponseCommand =
        send("GDU", "%02d%d".format(acqidx, method)) as GduResponseCommand

    private fun send(id: String, data: String = ""): CommandResponseAbstract {
        val request = object : CommandRequestAbstract() {
            override fun build() = id + "%03d".format(data.length) + data
        }
        // A null answer from sendCommand becomes an IOException that names the command id.
        return sendCommand(request, null) ?: throw java.io.IOException("No answer to $id")
    }
}
