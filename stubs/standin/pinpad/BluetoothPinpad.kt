// Stand-in for a Bluetooth pinpad at the channel level: over the socket's two streams it answers
// CAN with EOT and each framed command (SYN, data, ETB, CRC-16) with ACK and a framed answer.
// OPN and CLO answer OK, GIN answers the pinpad's own description, GDU answers the KSN of the
// acquirer indexes it has a key for; anything else answers status 010 (unknown command).
package standin.pinpad

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

class BluetoothPinpad(
    private val fromHost: InputStream,
    private val toHost: OutputStream,
    private val model: String,
    private val serialNumber: String,
    private val keys: Map<Int, String>
) : Thread("stand-in pinpad") {

    init { isDaemon = true }

    override fun run() {
        try {
            while (true) {
                when (val b = fromHost.read()) {
                    -1 -> return
                    CAN -> send(EOT)
                    SYN -> command()
                }
            }
        } catch (e: java.io.IOException) {
            // the host closed the socket
        }
    }

    private fun command() {
        val data = ByteArrayOutputStream()
        do { val b = fromHost.read(); data.write(b) } while (b != ETB)
        val crc = (fromHost.read() shl 8) + fromHost.read()
        val bytes = data.toByteArray()
        if (crc != crc16(bytes)) return send(NAK)
        send(ACK)
        val text = String(bytes, 0, bytes.size - 1)
        val id = text.take(3)
        // GIN's manufacturer and version fields are fixed here, where a real pinpad reports its
        // own; only model and serial come from the constructor.
        val answer = when (id) {
            "OPN", "CLO" -> "${id}000"
            "GIN" -> "GIN000100" + "STAND-IN".padEnd(20) + model.padEnd(19) + "C" + "1.0".padEnd(20) +
                "2.12" + "1.0.0".padEnd(16) + serialNumber.padEnd(20)
            "GDU" -> keys[text.substring(6, 8).toInt()]?.let { "GDU000020$it" } ?: "GDU000"
            else -> "${id}010"
        }
        val frame = answer.toByteArray() + ETB.toByte()
        val c = crc16(frame)
        synchronized(toHost) {
            toHost.write(byteArrayOf(SYN.toByte()) + frame + byteArrayOf((c shr 8).toByte(), c.toByte()))
            toHost.flush()
        }
        fromHost.read() // the host's ACK
    }

    private fun send(b: Int) = synchronized(toHost) { toHost.write(b); toHost.flush() }

    private fun crc16(bytes: ByteArray): Int {
        var crc = 0
        for (byte in bytes) {
            crc = crc xor ((byte.toInt() and 0xff) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        return crc and 0xffff
    }

    private companion object {
        const val ACK = 0x06; const val NAK = 0x15; const val EOT = 0x04
        const val SYN = 0x16; const val ETB = 0x17; const val CAN = 0x18
    }
}
