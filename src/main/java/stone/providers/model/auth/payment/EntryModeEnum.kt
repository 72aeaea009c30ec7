/*
 * Lists the entry modes; PICC_MAG is its own constant, not a combination of PICC and MAG.
 */
package stone.providers.model.auth.payment

enum class EntryModeEnum {
    ICC,
    MAG,
    PICC,
    PICC_MAG
}
