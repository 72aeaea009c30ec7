package br.com.calnolio.sdk.android.transport.domain.model

/**
 * Represents the type of failure that occurred with a priority host.
 */
enum class PriorityHostFailureTypeEnum {
    /**
     * Two separate values let a caller tell a failure to connect apart from a failure after
     * connecting.
     */
    CONNECTION,
    COMMUNICATION
}
