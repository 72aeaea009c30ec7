/*
 * Either a successfully built Merchant or an Error carrying a reason and additional information.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.response

sealed class Result {
    data class Success(val merchant: Merchant) : Result()
    data class Error(val reason: String, val additionalInfo: String) : Result()
}
