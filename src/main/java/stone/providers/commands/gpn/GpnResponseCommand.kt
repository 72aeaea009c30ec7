/*
 * Parses a response to a PIN capture command. The constructor gives the response's id and status
 * to the base class along with an encrypted copy of the raw text. It then decrypts that copy and
 * reads the fields in a fixed order.
 */
package stone.providers.commands.gpn

import stone.providers.GenericCommandResponseReader
import stone.providers.commands.CommandResponseAbstract
import stone.utils.LogUtils
import stone.utils.extensions.decrypt
import stone.utils.extensions.encrypt

class GpnResponseCommand(response: String) : CommandResponseAbstract(
    GenericCommandResponseReader.id(response), GenericCommandResponseReader.status(response),
    response.encrypt()
) {
    var pinBlk: String? = null
        private set
    var keySerialNumber: String? = null
        private set

    init {
        try {
            val r = GenericCommandResponseReader(this.response.decrypt())
            // Reads in strict sequence: a 3-digit length, then 16 characters for pinBlk, then 20
            // for keySerialNumber. Both strings are encrypted again before they are stored.
            this.commandLength = r.readInt(3)
            pinBlk = r.readString(16).encrypt()
            keySerialNumber = r.readString(20).encrypt()
        } catch (e: Exception) {
            // A failure is only logged. Fields read before it keep their values, and the rest stay
            // null.
            LogUtils.logeInternal("Erro", "Error in GpnResponse constructor", e)
        }
    }

    override fun toString(): String {
        return "GpnResponseCommand{" +
                "pinBlk='" + pinBlk + '\'' +
                ", keySerialNumber='" + keySerialNumber + '\'' +
                '}'
    }
}
