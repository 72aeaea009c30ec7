package br.com.calnolio.sdk.android.activation.domain.model.api.request

/**
 * What an activation asks for: a stone code on a pin pad.
 */
interface Activation {
    val stoneCode: String
    val pinPadInfo: PinPadInfo
}

/**
 * serialNumber also identifies the terminal to the host service.
 */
interface PinPadInfo {
    val manufacturer: String
    val model: String
    val serialNumber: String
}
