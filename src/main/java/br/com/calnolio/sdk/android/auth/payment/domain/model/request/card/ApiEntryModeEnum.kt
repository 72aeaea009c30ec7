/*
 * Maps each card entry mode to the code sent in the request.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.request.card

enum class ApiEntryModeEnum(val value: String) {
    ICC("CICC"),
    MAG("MGST"),
    PICC("ECTL"),
    PICC_MAG("CTLS")
}
