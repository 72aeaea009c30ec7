package br.com.calnolio.sdk.android.activation.data.parser.confirmation.request

import br.com.calnolio.sdk.android.activation.domain.model.api.request.PinPadInfo

/**
 * Confirms the activation of a merchant on a pin pad.
 */
data class Confirmation(val merchantId: String, val pinPadInfo: PinPadInfo)
