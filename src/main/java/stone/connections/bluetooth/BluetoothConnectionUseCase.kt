/*
 * Opens an RFCOMM socket to the pinpad whose MAC address is on pinpadObject, then checks the
 * device and records its details on that same object. Each step reads what the previous one wrote:
 * the socket feeds the streams, the streams feed a CommandController, and that controller sends
 * the OPN/CLO, GIN and GDU commands. Steps 5 and 6 only log their failures, while socket, stream,
 * compatibility and key failures are thrown to the caller.
 */
package stone.connections.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID
import stone.application.enums.Acquirer
import stone.controllers.CommandController
import stone.exception.CardReadTimeoutException
import stone.exception.DeviceConnectionAbortedException
import stone.exception.IncompatibleDeviceException
import stone.exception.PinpadWithoutKeyException
import stone.providers.commands.gdu.GduResponseCommand
import stone.utils.DateUtils
import stone.utils.LogUtils
import stone.utils.PinpadObject

class BluetoothConnectionUseCase(val pinpadObject: PinpadObject) {

    /**
     * Built in getInputAndOutputStreams; calling a command step before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commandController: CommandController

    @Throws(IOException::class)
    fun createConnection() {
        LogUtils.logd(TAG, "> Start method doInBackground()")

        LogUtils.logd(TAG, "> Step 1. Creating connection ")

        // Uses the default Bluetooth adapter; connect() below blocks until the socket connects or
        // throws IOException.
        val device: BluetoothDevice = BluetoothAdapter
            .getDefaultAdapter()
            .getRemoteDevice(pinpadObject.macAddress)

        pinpadObject.bluetoothSocket = device
            .createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
            )

        LogUtils.logd(TAG, "> Step 2. [REQUEST] Creating RFCOMM socket")


        pinpadObject.bluetoothSocket.connect()

        LogUtils.logd(TAG, "> Step 2. [RESULT] Devices connected")
    }

    @Throws(IOException::class)
    fun getInputAndOutputStreams() {
        LogUtils.logd(TAG, "> Step 3. [REQUEST] Get input and output streams")
        pinpadObject.inputStream = pinpadObject.bluetoothSocket.inputStream
        pinpadObject.outPutStream = pinpadObject.bluetoothSocket.outputStream
        // A text reader is layered over the same input stream as the raw byte stream, so both
        // consume from one socket.
        pinpadObject.inputStreamReader = InputStreamReader(pinpadObject.inputStream)
        pinpadObject.bufferedReader = BufferedReader(pinpadObject.inputStreamReader)

        commandController = CommandController(pinpadObject)

        LogUtils.logd(TAG, "> Step 3. [RESULT] Get input and output streams")

    }

    @Throws(IncompatibleDeviceException::class)
    fun validateDeviceCompatibility() {
        try {
            LogUtils.logd(TAG, "> Step 4. [REQUEST] Try send OPN command, it verifies that it is a compatible device")
            // Reads during this check are limited to SECOND, that is 1000, before the exchange
            // fails.
            commandController.setCommandReaderTimeout(SECOND)
            val responseCommand = commandController.sendOpnCommand()
            // CLO is sent only after a successful OPN; an unsuccessful OPN reply that raises no
            // exception still passes the check.
            if (responseCommand.sucessInRequest()){
                commandController.sendCloCommand()
            }
            LogUtils.logd(TAG, "> Step 4. [RESULT] OPN command response OK, it's a compatible device")
        } catch (e: Exception) {
            // Any failure, including a timeout, reaches the caller only as
            // IncompatibleDeviceException, and the cause is kept only in the log.
            LogUtils.loge(TAG, e.message, e)
            throw IncompatibleDeviceException()
        }
    }

    fun setupPinPadInfo(){
        try {
            LogUtils.logd(TAG, "> Step 5. [REQUEST] Use ginCommand to parse pinpad informations")
            // The connection time is stamped before the GIN exchange, so it is set even if that
            // exchange fails.
            pinpadObject.lastConnectionAt = DateUtils().nowToString()
            commandController.setCommandReaderTimeout(SECOND)
            val ginResponseCommand = commandController.sendGinCommand()
            Log.i("GIN", ginResponseCommand.toString())

            // Example: model D210 with serial 123 gives the name D210-123.
            pinpadObject.name = String.format("%s-%s", ginResponseCommand.model, ginResponseCommand.serialNumber)
            pinpadObject.simpleName = ginResponseCommand.model
            pinpadObject.serialNumber = ginResponseCommand.serialNumber
            pinpadObject.applicationVersion = ginResponseCommand.manver
            pinpadObject.specificationVersion = ginResponseCommand.specver
            pinpadObject.manufacter = ginResponseCommand.name
            pinpadObject.isCtlsSupport = ginResponseCommand.isCtlsSupported
            LogUtils.logd(TAG, "> Step 5 [RESULT] informations from GinCommand has been parsed")
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so connecting continues with whatever pinpad
            // fields were already set.
            LogUtils.loge(TAG, e.message, e)
        }
    }

    fun checkIfPinpadSupportsPrinting(){
        try {
            LogUtils.logd(TAG, "> Step 6. [REQUEST] check if device support print")
            val pinpadName = pinpadObject.simpleName
            // Depends on simpleName from step 5; any exception here is logged and isPrintSupport
            // is left as it was.
            pinpadObject.isPrintSupport = checkIfModelSupportsPrinting(pinpadName)
            LogUtils.logd(TAG, "> Step 6. [RESULT] Support print? ${pinpadObject.isPrintSupport}")
        } catch (e: Exception){
            LogUtils.loge(TAG, e.message, e)
        }
    }

    /**
     * Exact, case-sensitive match, so only D210 and iWL250 count as printing models.
     */
    private fun checkIfModelSupportsPrinting(model: String) = arrayOf("D210", "iWL250").contains(model)

    @Throws(Exception::class)
    fun validatePinPadKey(){
        LogUtils.logd(TAG, "Step 7. [REQUEST] check if pinpad has index")
        // Stone's acquirer index is tried first and recorded up front. Elavon is tried only when
        // the Stone GDU reply has no KSN, and it replaces the recorded acquirer only if its own
        // reply has one. With neither KSN present, PinpadWithoutKeyException is thrown while
        // pinpadAcquirer is still STONE.
        var acquirer = Acquirer.STONE
        pinpadObject.pinpadAcquirer = acquirer
        var acqidx: Int = acquirer.acqidx.toInt()
        var gduResponseCommand = callGduCommand(acqidx)

        if (gduResponseCommand.ksn == null) {
            acquirer = Acquirer.ELAVON
            acqidx = acquirer.acqidx.toInt()
            gduResponseCommand = callGduCommand(acqidx)
            if (gduResponseCommand.ksn == null) {
                throw PinpadWithoutKeyException("This device doesn't have acquirer index of Stone or Elavon.")
            }
            pinpadObject.pinpadAcquirer = acquirer
        }
        LogUtils.logdInternal(TAG, String.format("KSN - %s", gduResponseCommand.ksn))
        LogUtils.logd(TAG, String.format("Step 7. [RESULT] pinpad has %s index", acquirer.acqidx))
    }

    @Throws(CardReadTimeoutException::class, DeviceConnectionAbortedException::class)
    private fun callGduCommand(acqidx: Int): GduResponseCommand {
        // Each GDU query passes the acquirer index with the fixed second argument 3; timeout and
        // aborted-connection exceptions propagate to validatePinPadKey.
        return commandController.sendGduCommand(acqidx, 3)
    }
    companion object {
        private const val TAG = "BluetoothConnectionUseCase"
        private const val SECOND = 1000
    }

}
