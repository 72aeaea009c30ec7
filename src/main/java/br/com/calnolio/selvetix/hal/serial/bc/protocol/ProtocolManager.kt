/*
 * Runs the framed request/answer protocol over a CommunicationChannel. start opens the channel and
 * launches a reader coroutine on the IO dispatcher; exchangeAsync records one pending answer and
 * one listener, then writes the framed request. The reader rebuilds frames byte by byte, checks
 * their checksum and either completes the pending answer or passes notifications to the listener.
 * stop, or the channel ending, fails any answer still pending.
 */
package br.com.calnolio.selvetix.hal.serial.bc.protocol

import br.com.calnolio.selvetix.hal.serial.bc.comm.CommunicationChannel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Frames messages over the channel: STX, body, ETX and a one-byte XOR of the body; CAN alone
 * aborts the running command. One exchange at a time; notifications that arrive before the
 * answer go to the exchange's listener.
 */
class ProtocolManager(private val comm: CommunicationChannel) {
    private var reader: Job? = null
    /**
     * Only one exchange is tracked: each exchangeAsync replaces this and the listener.
     */
    private var pending: CompletableDeferred<ProtocolMessage>? = null
    private var listener: ((ProtocolMessage) -> Unit)? = null

    suspend fun start() {
        comm.open()
        // Launched in a fresh scope, so the reader is not tied to the caller's coroutine.
        reader = CoroutineScope(Dispatchers.IO).launch { readLoop() }
    }

    suspend fun stop() {
        // readLoop never suspends, so cancel alone cannot stop it; closing the channel below ends
        // the blocking read.
        reader?.cancel()
        reader = null
        comm.close()
        // A caller awaiting the answer gets IllegalStateException, which toResultCode maps to 31.
        pending?.completeExceptionally(IllegalStateException("Channel closed"))
    }

    suspend fun abort() {
        // CAN goes out as a single raw byte, not framed.
        comm.write(byteArrayOf(CAN))
    }

    suspend fun exchangeAsync(
        message: ProtocolMessage,
        onMessage: ((ProtocolMessage) -> Unit)? = null
    ): Deferred<ProtocolMessage> {
        // start must have been called first.
        if (reader == null) throw IllegalStateException("Protocol not started")
        val answer = CompletableDeferred<ProtocolMessage>()
        pending = answer
        listener = onMessage
        comm.write(frame(message.encodeRequest()))
        return answer
    }

    private fun readLoop() {
        val buffer = ByteArray(512)
        val body = ByteArrayOutputStream()
        var inFrame = false
        var awaitingCheck = false
        while (true) {
            // An exception from read is treated as end of stream.
            val n = try { comm.read(buffer) } catch (e: Exception) { -1 }
            if (n < 0) break
            for (i in 0 until n) {
                val b = buffer[i]
                when {
                    // The byte after ETX is the checksum; a frame whose checksum does not match is
                    // dropped without notice.
                    awaitingCheck -> {
                        awaitingCheck = false
                        val bytes = body.toByteArray()
                        // Example: body "ABC" is 0x41 xor 0x42 xor 0x43 = 0x40, so it is delivered
                        // only if the next byte is 0x40.
                        if (checksum(bytes) == b) deliver(String(bytes, Charsets.ISO_8859_1))
                    }
                    // An STX anywhere restarts the body, discarding any partial frame.
                    b == STX -> { inFrame = true; body.reset() }
                    b == ETX && inFrame -> { inFrame = false; awaitingCheck = true }
                    // Bytes outside a frame match no branch and are ignored.
                    inFrame -> body.write(b.toInt())
                }
            }
        }
        pending?.completeExceptionally(IllegalStateException("Channel closed"))
    }

    private fun deliver(text: String) {
        val message = ProtocolMessage.decodeAnswer(text)
        // Completing a CompletableDeferred that is already complete does nothing, so extra answers
        // are lost.
        if (message.command == ProtocolMessage.NOTIFY) listener?.invoke(message)
        else pending?.complete(message)
    }

    companion object {
        const val STX: Byte = 0x02
        const val ETX: Byte = 0x03
        const val CAN: Byte = 0x18

        /**
         * XOR is taken over sign-extended Ints; toByte keeps the low eight bits, where the
         * extension bits cancel out.
         */
        fun checksum(bytes: ByteArray): Byte = bytes.fold(0) { acc, b -> acc xor b.toInt() }.toByte()

        fun frame(body: String): ByteArray {
            val bytes = body.toByteArray(Charsets.ISO_8859_1)
            // frame("ABC") gives 02 41 42 43 03 40.
            return byteArrayOf(STX) + bytes + byteArrayOf(ETX, checksum(bytes))
        }
    }
}
