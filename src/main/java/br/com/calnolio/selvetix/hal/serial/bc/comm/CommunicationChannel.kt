package br.com.calnolio.selvetix.hal.serial.bc.comm

/**
 * A byte channel to the pinpad. [read] blocks until at least one byte arrives and returns -1 once
 * the channel is closed.
 */
interface CommunicationChannel {
    /**
     * Stores what open needs, so it is called before open.
     */
    fun setup(config: Map<String, String>)
    fun open()
    fun close()
    fun write(data: ByteArray)
    fun read(buffer: ByteArray): Int
}
