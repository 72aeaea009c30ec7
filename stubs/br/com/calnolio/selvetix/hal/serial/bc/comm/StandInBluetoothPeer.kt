// Stand-in for the Bluetooth pinpad at the other end of the channel: reads the framed commands,
// answers them with the terminal stand-in's pinpad engine and sends its events as notifications.
package br.com.calnolio.selvetix.hal.serial.bc.comm

import br.com.calnolio.selvetix.hal.serial.bc.protocol.ProtocolManager
import br.com.calnolio.selvetix.hal.serial.bc.protocol.ProtocolMessage
import br.com.calnolio.selvetix.hal.terminal.PinpadEngine
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class StandInBluetoothPeer : CommunicationChannel {
    private val engine = PinpadEngine().apply {
        onEvent = { id, param -> send(ProtocolMessage(ProtocolMessage.NOTIFY, 0, "$id:$param")) }
    }
    private val toHost = LinkedBlockingQueue<ByteArray>()
    private val worker = Executors.newSingleThreadExecutor()
    private val body = ByteArrayOutputStream()
    private var state = 0
    private var address: String? = null

    override fun setup(config: Map<String, String>) {
        address = config["BT_ADDRESS"]
    }

    /**
     * Opening connects to nothing and only checks that an address was set; writes go straight to
     * the in-process engine.
     */
    override fun open() {
        if (address.isNullOrBlank()) throw IllegalStateException("No peer address")
    }

    override fun close() {
        toHost.put(ByteArray(0))
    }

    override fun write(data: ByteArray) {
        for (b in data) when {
            state == 0 && b == ProtocolManager.CAN -> engine.abort()
            state == 0 && b == ProtocolManager.STX -> { body.reset(); state = 1 }
            state == 1 && b == ProtocolManager.ETX -> state = 2
            state == 1 -> body.write(b.toInt())
            state == 2 -> {
                state = 0
                val bytes = body.toByteArray()
                if (ProtocolManager.checksum(bytes) == b) {
                    val request = ProtocolMessage.decodeRequest(String(bytes, Charsets.ISO_8859_1))
                    worker.execute {
                        val (code, output) = engine.handle(request.command, request.params.toList())
                        send(ProtocolMessage(request.command, code, output))
                    }
                }
            }
        }
    }

    private fun send(message: ProtocolMessage) = toHost.put(ProtocolManager.frame(message.encodeAnswer()))

    override fun read(buffer: ByteArray): Int {
        val chunk = toHost.take()
        if (chunk.isEmpty()) return -1
        chunk.copyInto(buffer)
        return chunk.size
    }
}
