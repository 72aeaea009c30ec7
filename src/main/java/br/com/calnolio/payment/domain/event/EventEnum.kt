package br.com.calnolio.payment.domain.event

/**
 * What a check-event command detected; the answer starts with the event's code.
 */
enum class EventEnum(val code: Char) {
    KEY('0'), MAGSTRIPE('1'), CONTACT('2'), CONTACTLESS('3');

    fun serialize() = code.toString()

    companion object {
        // Only the first character counts. An empty answer or an unknown code throws
        // NoSuchElementException.
        fun deserialize(output: String): EventEnum = values().first { it.code == output.first() }
    }
}

/**
 * Which events a check-event command waits for: one 0/1 flag each for key, magnetic stripe,
 * chip insertion and contactless.
 */
class EventDetectionConfig(private val events: Set<EventEnum>) {
    /**
     * Flags follow declaration order: {MAGSTRIPE, CONTACTLESS} gives "0101".
     */
    fun serialize() = EventEnum.values().joinToString("") { if (it in events) "1" else "0" }
}
