/*
 * Internal SIM card state values, visible only inside this module.
 */
package br.com.calnolio.sdk.android.commons.analytics.transport

/**
 * SIM card states.
 */
internal enum class SimCardStateEnum {
    ACTIVE,
    INVALID,
    NO_CONNECTION,
    NO_SIM;
}
