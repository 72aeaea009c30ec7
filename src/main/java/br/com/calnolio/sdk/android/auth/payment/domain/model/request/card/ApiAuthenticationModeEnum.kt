/*
 * Maps authentication modes to request codes; both signature modes send the same code.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.request.card

enum class ApiAuthenticationModeEnum(val value: String) {
    BYPASS("BYPS"),
    OFFLINE_PIN("FPIN"),
    ONLINE_PIN("NPIN"),
    PAPER_SIGNATURE("PPSG"),
    SIGNATURE_CAPTURE("PPSG"),
}
