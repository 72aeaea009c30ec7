package stone.application.enums

/** The acquirers a pinpad may hold keys for, by the acquirer index of their keys on it. */
enum class Acquirer(val acqidx: String) {
    /**
     * The index is kept as a two-digit string, so compare it as text.
     */
    STONE("08"),
    ELAVON("16")
}
