/*
 * Reads fixed-width fields from a response string through one shared cursor, so each read call
 * consumes the characters after the last one and the call order must follow the field layout.
 */
package stone.providers.commands

import java.text.SimpleDateFormat
import java.util.Date

import stone.utils.StringUtils

open class CommandResponseAbstract(var id: String? = null, var status: Int? = null, response: String) {
    var response: String = response
        protected set

    var commandLength: Int = 0
        protected set

    private var position = 0

    /**
     * Only missing values are read: the one-argument constructor consumes six characters here,
     * while supplying both leaves the cursor at 0.
     */
    init {
        // quando não informados, id e status são lidos do início da resposta
        this.id = id ?: readString(3)
        this.status = status ?: readInt(3)
    }

    constructor(response: String) : this(null, null, response)
    constructor(id: String?, response: String) : this(id, null, response)


    fun readString(length: Int): String {
        // substring throws if fewer than length characters remain (see left()), and the cursor
        // then stays where it was.
        val temp = this.response.substring(this.position, this.position + length)
        goToIndex(length)
        return temp
    }

    private fun goToIndex(len: Int) {
        this.position += len
    }

    fun left(): Int {
        return this.response.length - this.position
    }

    fun readDateTime(length: Int, format: String): Date? {
        var date: Date? = null
        try {
            val dateStr = readString(length)
            // Six blanks and any parse error both yield null; a failed parse still advances the
            // cursor.
            if (dateStr != "      ") {
                val formatter = SimpleDateFormat(format)
                date = formatter.parse(dateStr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }

    fun readLong(length: Int): Long {
        return readString(length).toLong()
    }

    fun readInt(length: Int): Int {
        val txt = readString(length)
        // Space-padded or non-digit text makes toInt throw.
        return if (StringUtils.isEmpty(txt)) 0 else txt.toInt()
    }


    fun readBoolean(): Boolean {
        return readString(1).toInt() != 0
    }

    fun sucessInRequest(): Boolean {
        return status == 0
    }

    override fun toString(): String {
        return "CommandResponseAbstract{" +
                "response='" + response + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", status=" + status +
                '}'.toString()
    }

}
