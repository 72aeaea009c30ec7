package stone.application.enums

/**
 * Card brand as the terminal names it. Stored by ordinal.
 */
enum class CardBrandEnum {
    /**
     * Stored by ordinal, so add brands only at the end and never reorder or remove.
     */
    UNKNOWN,
    VISA,
    MASTERCARD,
    ELO,
    AMEX,
    HIPERCARD,
    TICKET,
    ALELO,
    SODEXO,
    VR
}
