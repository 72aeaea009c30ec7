package stone.application.enums

/**
 * How the card data was read. Stored by ordinal.
 */
enum class EntryMode {
    /**
     * Stored by ordinal, so add new modes only at the end. Reordering would change what saved
     * values mean.
     */
    MAGNETIC_STRIPE,
    CHIP_N_PIN,
    CONTACTLESS,
    CONTACTLESS_MAG,
    QRCODE,
    UNKNOWN
}
