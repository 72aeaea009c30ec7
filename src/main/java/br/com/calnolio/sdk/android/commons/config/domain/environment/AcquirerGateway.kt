/*
 * Acquirer gateways the SDK can be configured with; SdkConfiguration defaults to STONE.
 */
package br.com.calnolio.sdk.android.commons.config.domain.environment

enum class AcquirerGateway {
    STONE, PAGARME;
}
