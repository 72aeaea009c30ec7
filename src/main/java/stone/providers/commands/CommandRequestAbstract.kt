package stone.providers.commands

/**
 * A request to the pinpad: its three-letter id followed by its data, as [CommandWriter] frames it.
 */
abstract class CommandRequestAbstract {
    /**
     * Returns the id and the data only; CommandWriter adds SYN, ETB and the CRC.
     */
    abstract fun build(): String
}
