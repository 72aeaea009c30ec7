package br.com.calnolio.selvetix.hal.serial.bc

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import br.com.calnolio.selvetix.hal.api.bc.PinpadResultCallback
import br.com.calnolio.selvetix.hal.serial.bc.comm.BTCommunicationChannel
import br.com.calnolio.selvetix.hal.serial.bc.comm.CommunicationChannel
import br.com.calnolio.selvetix.hal.serial.bc.protocol.ProtocolManager
import br.com.calnolio.selvetix.hal.serial.bc.protocol.ProtocolMessage
import br.com.calnolio.selvetix.hal.serial.bc.utils.toResultCode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Suppress("unused")
class SerialPinpad(
    properties: Map<String, Any>,
    flags: MutableMap<String, Any>,
    callbacks: PinpadCallbacks,
    private val comm: CommunicationChannel = BTCommunicationChannel(),
    private val proto: ProtocolManager = ProtocolManager(comm),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : Pinpad(
    properties,
    flags,
    callbacks
) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("SerialPinpad")
    }

    /**
     * Events are forwarded with code 0, and exceptions thrown by the callback are logged and
     * swallowed so they cannot break the protocol flow that delivers the message.
     */
    internal fun onMessage(message: ProtocolMessage) {
        try {
            callbacks.onEvent(0, message.output())
        } catch (e: Exception) {
            logger.error("Exception while calling Message callback", e)
        }
    }

    /**
     * Exceptions from the client's abort callback are logged rather than rethrown, so abort()
     * always completes.
     */
    private fun onAbort() {
        try {
            callbacks.onAbort()
        } catch (e: Exception) {
            logger.error("Exception while calling onAbort callback", e)
        }
    }

    /**
     * Sends the command and blocks until the pinpad answers
     */
    private fun handleCommand(
        cmd: String,
        vararg params: String
    ): PinpadResult {
        val command = ProtocolMessage(cmd, params = params)
        val message = try {
            // runBlocking parks the calling thread until the pinpad answers or the exchange fails,
            // so this overload must not be called from a thread that has to stay responsive.
            runBlocking {
                proto.exchangeAsync(command).await()
            }
        } catch (e: Exception) {
            logger.error("Exception while waiting for exchange", e)
            return PinpadResult(cmd, e.toResultCode())
        }

        return message.toPinpadResult()
    }

    /**
     * Sends the command and reports the answer asynchronously through the callback
     */
    private fun handleCommand(cmd: String, callback: PinpadResultCallback, vararg params: String): Int {
        val command = ProtocolMessage(cmd, params = params)
        val deferred = try{
            // Only the sending of the command blocks here; exchangeAsync hands back a Deferred
            // that is awaited later on the scope, so the caller returns before the answer arrives.
            runBlocking {
                proto.exchangeAsync(
                    command,
                    this@SerialPinpad::onMessage
                )
            }
        } catch (e: Exception) {
            logger.error("Exception while waiting for exchange async ret", e)
            // When the command cannot even be sent, the error code is returned directly and the
            // callback is never invoked for this call.
            return e.toResultCode()
        }

        // The callback runs on the scope's dispatcher (Dispatchers.Default by default), not on the
        // thread that issued the command.
        scope.launch {
            val pinpadResult = try {
                deferred.await().toPinpadResult()
            } catch (e: Exception) {
                PinpadResult(cmd, e.toResultCode())
            }
            try {
                callback.onPinpadResult(pinpadResult)
            } catch (e: Exception) {
                logger.error("Exception while calling onPinpadResult callback", e)
            }
        }

        // Zero only means the command was sent; the real outcome arrives later through the
        // callback.
        return 0
    }

    /**
     * Abort the current execution
     */
    override fun abort() {
        logger.trace("abort()")
        // The protocol is aborted first and the client is notified only after proto.abort() has
        // returned.
        runBlocking {
            proto.abort()
        }
        onAbort()
        logger.trace("abort")
    }

    /**
     * Opens the pinpad for use (typically establishes a connection)
     *
     * @param input input data
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun open(input: String): Int {
        logger.trace("open(input = {})", input)
        val result = try {
            // The input string is passed to the channel as its BT_ADDRESS setting; setup has to
            // come before start, and the OPN command can only be sent once the protocol is
            // running.
            comm.setup(mapOf("BT_ADDRESS" to input))
            runBlocking {
                proto.start()
            }
            // If setup or start throws, OPN is never sent and the mapped error code of that
            // exception is returned instead.
            handleCommand("OPN").resultCode
        } catch(e: Exception) {
            logger.error("Exception while proto.setup/start", e)
            e.toResultCode()
        }

        logger.trace("open = {}", result)
        return result
    }

    override fun open(): Int {
        logger.trace("open()")
        // The overload without arguments always returns 18, without any connection or protocol
        // activity.
        val result = 18
        logger.trace("open = {}", result)
        return result
    }

    /**
     * Get Info from pinpad
     *
     * @param input input data
     * @return Result with a String array as the value property.
     */
    override fun getInfo(input: String): PinpadResult {
        logger.trace("getInfo(input = {})", input)
        val result = handleCommand("GIN", input)
        logger.trace("getInfo = {}", result)

        return result
    }

    /**
     * Prompts the user for removal of his chip card
     *
     * @param input  input data
     * @param result method to be called to report the result
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun removeCard(input: String, result: PinpadResultCallback): Int {
        logger.trace("removeCard(input = {}, result = {})", input, result)
        val ret = handleCommand("RMC", result, input)
        logger.trace("removeCard = {}", ret)

        return ret
    }

    /**
     * Prompts the user for selection or removal of his chip card
     *
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun resumeGetCard(): Int {
        logger.trace("resumeGetCard()")
        // This reuses the GCR command code with no parameters and waits for the answer
        // synchronously, unlike getCard, which reports through a callback.
        val result = handleCommand("GCR").resultCode
        logger.trace("resumeGetCard = {}", result)

        return result
    }

    /**
     * Prompts the user for selection his card's holder account
     *
     * @param input  input data
     * @param result method to be called to report the result
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun getCard(input: String, result: PinpadResultCallback): Int {
        logger.trace("getCard(input = {}, result = {})", input, result)
        val ret = handleCommand("GCR", result, input)
        logger.trace("getCard = {}", ret)

        return ret
    }

    /**
     * Tries to start the EMV CHIP on the card
     *
     * @param input  input data
     * @param result method to be called to report the result
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun goOnChip(input: String, result: PinpadResultCallback): Int {
        logger.trace("goOnChip(input = {}, result = {})", input, result)
        val ret = handleCommand("GOC", result, input)
        logger.trace("goOnChip = {}", ret)

        return ret
    }

    override fun goOnChip(
        input: String,
        tags: String,
        tagsOpt: String,
        result: PinpadResultCallback
    ): Int {
        logger.trace(
            "goOnChip(input = {}, tags = {}, tagsOpt = {}, result = {})",
            input,
            tags,
            tagsOpt,
            result
        )
        // The tag lists follow the input as extra parameters of the same GOC command; this is the
        // only difference from the single-argument overload.
        val ret = handleCommand(
            "GOC",
            result,
            input,
            tags,
            tagsOpt
        )
        logger.trace("goOnChip = {}", ret)

        return ret
    }

    /**
     * Tries to finish the EMV START/GO ONCHIP method and returns some values
     *
     * @param input input data
     */
    override fun finishChip(input: String): PinpadResult {
        logger.trace("finishChip(input = {})", input)
        val result = handleCommand("FNC", input)
        logger.trace("finishChip = {}", result)

        return result
    }

    /**
     * Tries to finish the EMV START/GO ONCHIP method and returns some values
     *
     * @param input input data
     * @param tags  desired tags
     */
    override fun finishChip(input: String, tags: String): PinpadResult {
        logger.trace("finishChip(input = {}, tags = {})", input, tags)
        val result = handleCommand("FNC", input, tags)
        logger.trace("finishChip = {}", result)

        return result
    }

    /**
     * Retrieves the pin-block from the pinpad
     *
     * @param input  input data
     * @param result method to be called to report the result
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun getPIN(input: String, result: PinpadResultCallback): Int {
        logger.trace("getPIN(input = {}, result = {})", input, result)
        val ret = handleCommand("GPN", result, input)
        logger.trace("getPIN = {}", ret)

        return ret
    }

    /**
     * Shows a message on pinpad display
     *
     * @param input input data
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun display(input: String): Int {
        logger.trace("display(input = {})", input)
        val result = handleCommand("DSP", input).resultCode
        logger.trace("display = {}", result)

        return result
    }

    /**
     * Shows a message on pinpad Display, showing every line
     * in the same session, deleting the previous lines
     *
     * @param input input data
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun displayEx(input: String): Int {
        logger.trace("displayEx(input = {})", input)
        val result = handleCommand("DEX", input).resultCode
        logger.trace("displayEx = {}", result)

        return result
    }

    override fun checkEvent(input: String, result: PinpadResultCallback): Int {
        logger.trace("checkEvent(input = {}, result = {})", input, result)
        val ret = handleCommand("CKE", result, input)
        logger.trace("checkEvent = {}", ret)

        return ret
    }

    /**
     * Encrypts a buffer using the pinpad
     *
     * @param input input data
     * @return Result with a String as the value property.
     */
    override fun encryptBuffer(input: String): PinpadResult {
        logger.trace("encryptBuffer(input = {})", input)
        val result = handleCommand("ENB", input)
        logger.trace("encryptBuffer = {}", result)

        return result
    }

    /**
     * Gets a DUKPT key on the pinpad
     *
     * @param input input data
     * @return Result with a String as the value property.
     */
    override fun getDUKPT(input: String): PinpadResult {
        logger.trace("getDUKPT(input = {})", input)
        val result = handleCommand("GDU", input)
        logger.trace("getDUKPT = {}", result)

        return result
    }

    /**
     * Obtain pinpad timestamp and serial number
     *
     * @param input input data
     * @return Result with a String array as the value property.
     */
    override fun getTimeStamp(input: String): PinpadResult {
        logger.trace("getTimeStamp(input = {})", input)
        val result = handleCommand("GTS", input)
        logger.trace("getTimeStamp = {}", result)

        return result
    }

    override fun tableLoadInit(input: String): Int {
        logger.trace("tableLoadInit(input = {})", input)
        val result = handleCommand("TLI", input).resultCode
        logger.trace("tableLoadInit = {}", result)

        return result
    }

    override fun tableLoadRec(input: String): Int {
        logger.trace("tableLoadRec(input = {})", input)
        val result = handleCommand("TLR", input).resultCode
        logger.trace("tableLoadRec = {}", result)

        return result
    }

    override fun tableLoadEnd(): Int {
        logger.trace("tableLoadEnd()")
        val result = handleCommand("TLE").resultCode
        logger.trace("tableLoadEnd = {}", result)

        return result
    }

    override fun defineWKPAN(input: String): PinpadResult {
        logger.trace("defineWKPAN(input = {})", input)
        val result = handleCommand("DWK", input)
        logger.trace("defineWKPAN = {}", result)

        return result
    }

    override fun genericCmd(input: String, result: PinpadResultCallback): Int {
        logger.trace("genericCmd(input = {}, result = {})", input, result)
        val ret = handleCommand("GEN", result, input)
        logger.trace("genericCmd = {}", ret)

        return ret
    }

    override fun chipDirect(input: String, result: PinpadResultCallback): Int {
        logger.trace("chipDirect(input = {}, result = {})", input, result)
        val ret = handleCommand("CHP", result, input)
        logger.trace("chipDirect = {}", ret)

        return ret
    }

    override fun getKey(result: PinpadResultCallback): Int {
        logger.trace("getKey(result = {})", result)
        // GKY is sent with no parameters; the key arrives through the callback.
        val ret = handleCommand("GKY", result)
        logger.trace("getKey = {}", ret)

        return ret
    }

    override fun changeParameter(input: String): Int {
        logger.trace("changeParameter(input = {})", input)
        val result = handleCommand("CNG", input).resultCode
        logger.trace("changeParameter = {}", result)

        return result
    }

    /**
     * Closes the pinpad (typically closes the connection)
     *
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun close(): Int {
        logger.trace("close()")
        val result = try {
            // CLO is sent before the protocol is stopped, so the command can still be exchanged.
            // The CLO result code is returned even if stop succeeds, but an exception from stop
            // replaces it with the mapped error code.
            val res = handleCommand("CLO").resultCode
            runBlocking {
                proto.stop()
            }
            res
        } catch (e: Exception) {
            logger.error("Exception while proto.stop", e)
            e.toResultCode()
        }

        logger.trace("close = {}", result)
        return result
    }

    /**
     * Closes the pinpad (typically closes the connection)
     *
     * @param input input data
     * @return Error code if non-zero
     * @see PinpadError
     */
    override fun close(input: String): Int {
        logger.trace("close(input = {})", input)
        val result = try {
            // Same order as close(): CLO with the input parameter first, then stop; an exception
            // from stop overrides the CLO result.
            val res = handleCommand("CLO", input).resultCode
            runBlocking {
                proto.stop()
            }
            res
        } catch(e: Exception){
            logger.error("Exception while proto.stop", e)
            e.toResultCode()
        }

        logger.trace("close = {}", result)
        return result
    }
}
