/*
 * Sends one pinpad command over Bluetooth and recovers from a broken pipe by reconnecting once and
 * resending. bluetoothConnection writes the request and reads the response. On a broken pipe it
 * takes the retry path, which runs the full connectToPinpad sequence, points the writer and reader
 * at the fresh pinpad streams and resends through the CommandController. remainingConnectionTries
 * is state shared across calls and caps the resend at MAX_CONNECTION_TRIES.
 */
package stone.connections.bluetooth

import java.io.IOException
import stone.controllers.CommandController
import stone.exception.CardReadTimeoutException
import stone.exception.DeviceConnectionAbortedException
import stone.exception.RemainingConnectionTriesException
import stone.logger.StoneLogger
import stone.providers.commands.CommandReader
import stone.providers.commands.CommandRequestAbstract
import stone.providers.commands.CommandResponseAbstract
import stone.providers.commands.CommandWriter
import stone.providers.commands.PasswordListenerInterface
import stone.utils.PinpadObject
import stone.utils.extensions.isBrokenPipe
import stone.utils.extensions.isTimeout

class BluetoothConnectionController(val pinpadObject: PinpadObject) {

    private val logger: StoneLogger = StoneLogger.getLogger("BluetoothConnectionController")
    /**
     * Counts reconnects already attempted for the current failure; zero means none.
     */
    private var remainingConnectionTries: Int = 0
    /**
     * With a cap of 1, a single reconnect and resend is allowed before
     * RemainingConnectionTriesException.
     */
    private val MAX_CONNECTION_TRIES: Int = 1
    private val bluetoothConnectionUseCase = BluetoothConnectionUseCase(pinpadObject)

    fun bluetoothConnection(
        commandController: CommandController,
        commandWriter: CommandWriter,
        commandReader: CommandReader,
        commandRequestAbstract: CommandRequestAbstract,
        passwordListener: PasswordListenerInterface?
    ): CommandResponseAbstract? {
        try {
            logger.debug("bluetoothConnection()::commandReader.abort()")
            commandReader.abort()
            commandWriter.writeRequest(commandRequestAbstract)
            return commandReader.getResponse(passwordListener)
        } catch (exception: IOException) {
            logger.error("sendCommand", exception)
            // A broken pipe triggers one reconnect. RemainingConnectionTriesException passes
            // through unchanged. Any other failure while reconnecting becomes
            // DeviceConnectionAbortedException carrying the first IOException's message, or an
            // empty string.
            if (exception.isBrokenPipe()) {
                try {
                    return retryConnectionWithPinpadWhenBrokenPipe(
                        commandController,
                        commandWriter,
                        commandReader,
                        commandRequestAbstract,
                        passwordListener
                    )
                } catch (exceededTries: RemainingConnectionTriesException) {
                    throw exceededTries
                } catch (e: Exception) {
                    logger.error("sendCommand: try reconnect", exception)
                    throw DeviceConnectionAbortedException(exception.message ?: "")
                }
            }
            // A read timeout becomes CardReadTimeoutException; any other IOException yields a null
            // response rather than an exception.
            if (exception.isTimeout()) {
                throw CardReadTimeoutException(exception.message ?: "")
            }
            return null
        }
    }

    @Throws(Exception::class)
    fun connectToPinpad() {
        // Order matters: the socket must exist before its streams are read, and
        // getInputAndOutputStreams creates the CommandController that every later step uses.
        bluetoothConnectionUseCase.createConnection()
        bluetoothConnectionUseCase.getInputAndOutputStreams()
        bluetoothConnectionUseCase.validateDeviceCompatibility()
        bluetoothConnectionUseCase.setupPinPadInfo()
        bluetoothConnectionUseCase.checkIfPinpadSupportsPrinting()
        bluetoothConnectionUseCase.validatePinPadKey()
    }

    private fun retryConnectionWithPinpadWhenBrokenPipe(
        commandController: CommandController,
        commandWriter: CommandWriter,
        commandReader: CommandReader,
        commandRequestAbstract: CommandRequestAbstract,
        passwordListener: PasswordListenerInterface?
    ): CommandResponseAbstract? {
        // Example: a counter of 0 is below 1, so it becomes 1 and the reconnect runs; a broken
        // pipe that reaches here again while it is still 1 falls to the else branch.
        return if (hasRemainingReconnectionTries()) {
            remainingConnectionTries++
            logger.info("Retry Connection with Pinpad.")
            connectToPinpad()
            // connectToPinpad replaces the streams on pinpadObject, and the writer and reader keep
            // their own references, so both must be repointed before the resend.
            commandWriter.setInputStream(pinpadObject.inputStream)
            commandWriter.setOutputStream(pinpadObject.outPutStream)
            commandReader.setInputStream(pinpadObject.inputStream)
            commandReader.setOutputStream(pinpadObject.outPutStream)
            commandController.sendCommand(commandRequestAbstract, passwordListener)
                .also { resetReconnectionTries() }
        } else {
            // The counter is reset on exhaustion here and after a completed retry above.
            resetReconnectionTries()
            throw RemainingConnectionTriesException("Exceeded connection tries.")
        }
    }

    private fun hasRemainingReconnectionTries(): Boolean {
        return remainingConnectionTries < MAX_CONNECTION_TRIES
    }

    private fun resetReconnectionTries() {
        remainingConnectionTries = 0
    }
}
