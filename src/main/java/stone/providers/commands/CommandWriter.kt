package stone.providers.commands

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Writes a request as one frame (SYN, data, ETB, CRC-16 high byte first) and waits for the pinpad's
 * ACK, sending the frame again up to three times. Framing and CRC are the ones [CommandReader] reads.
 */
class CommandWriter(inputStream: InputStream, private var outputStream: OutputStream) {
    /**
     * A second reader on the same streams, used for the CRC and for waiting for the ACK.
     */
    private val reader = CommandReader(inputStream, outputStream)

    fun setInputStream(inputStream: InputStream) = reader.setInputStream(inputStream)

    /**
     * The reader is moved too, so the ACK is read from the stream that replies.
     */
    fun setOutputStream(outputStream: OutputStream) {
        this.outputStream = outputStream
        reader.setOutputStream(outputStream)
    }

    @Throws(IOException::class)
    fun writeRequest(request: CommandRequestAbstract) {
        // ETB is part of the data covered by the CRC; SYN is not.
        val data = request.build().toByteArray() + ETB
        val crc = reader.crc16(data, 0, data.size)
        repeat(3) {
            // toByte keeps the low 8 bits, so the CRC goes out as two bytes, high byte first.
            outputStream.write(byteArrayOf(SYN) + data + byteArrayOf((crc shr 8).toByte(), crc.toByte()))
            outputStream.flush()
            // Any reply other than ACK, including none within the wait, sends the same frame
            // again.
            if (reader.get(2000) == ACK) return
        }
        // Reached only after three sends with no ACK.
        throw IOException("No ACK from pinpad")
    }

    private companion object {
        const val SYN: Byte = 0x16
        const val ETB: Byte = 0x17
        const val ACK = 0x06
    }
}
