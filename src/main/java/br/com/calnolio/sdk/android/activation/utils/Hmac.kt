/*
 * Contract for the request signature sent in the Authorization header.
 */
package br.com.calnolio.sdk.android.activation.utils

/**
 * Signs a request for the Authorization header.
 */
interface Hmac {
    /**
     * Turns the device, request, time and stone code values, together with the salt and client
     * keys, into a single signature string.
     */
    fun calculate(
        serialNumber: String,
        model: String,
        httpMethod: String,
        requestUri: String,
        payload: String,
        dateTime: String,
        stoneCode: String,
        saltKey: String,
        clientKey: String
    ): String
}
