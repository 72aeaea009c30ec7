package br.com.calnolio.sdk.android.commons.domain

/**
 * Must match EnvironmentEnum name from pos-data-container
 *
 * @see AcquirerGateway
 */
enum class EnvironmentEnum {
    /**
     * Names must match the data container's values exactly, because lookup is done by name.
     */
    PRODUCTION, CERTIFICATION, SANDBOX, INTERNAL_HOMOLOG, STAGING;
}
