package br.com.calnolio.selvetix.hal.serial.bc.protocol

import br.com.calnolio.selvetix.hal.api.bc.PinpadResult

/**
 * One frame body. A request is the command code followed by each parameter as a 3-digit length
 * and its text; an answer is the command code, a 3-digit result code and the output; a
 * notification ([NOTIFY]) carries a message while a command runs.
 */
class ProtocolMessage(
    val command: String,
    val resultCode: Int = 0,
    vararg val params: String
) {
    /**
     * Parameters are joined with no separator.
     */
    fun output(): String = params.joinToString("")

    /**
     * For example, command "GIN" with parameter "00" gives "GIN00200".
     */
    fun encodeRequest(): String = command + params.joinToString("") { it.length.toString().padStart(3, '0') + it }

    /**
     * For example, code 0 becomes "000".
     */
    fun encodeAnswer(): String = command + resultCode.toString().padStart(3, '0') + output()

    fun toPinpadResult() = PinpadResult(command, resultCode, output())

    companion object {
        const val NOTIFY = "NTM"

        // For example, "GIN000abc" gives command GIN, code 0 and output "abc". A body under six
        // characters or a non-numeric code throws.
        fun decodeAnswer(body: String) =
            ProtocolMessage(body.substring(0, 3), body.substring(3, 6).toInt(), body.substring(6))

        // For example, "GIN00200" gives the parameter list ["00"].
        fun decodeRequest(body: String): ProtocolMessage {
            val params = mutableListOf<String>()
            var i = 3
            while (i < body.length) {
                val len = body.substring(i, i + 3).toInt()
                params += body.substring(i + 3, i + 3 + len)
                i += 3 + len
            }
            return ProtocolMessage(body.substring(0, 3), 0, *params.toTypedArray())
        }
    }
}
