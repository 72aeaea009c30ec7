/*
 * The caller-facing input for a cancellation: device, merchant and transaction details, with the
 * reason chosen elsewhere.
 */
package br.com.calnolio.sdk.android.auth.cancel.domain.model.request

import java.util.Date

/**
 * A cancellation of an authorized transaction, asked for by the customer.
 */
interface ApiCancellationRequest {
    val deviceInfo: ApiDeviceInfo
    val merchantInfo: ApiMerchantInfo
    val transactionInfo: ApiTransactionInfo
}

interface ApiDeviceInfo {
    val serialNumber: String
    val manufacturer: String
    val model: String
}

interface ApiMerchantInfo {
    val id: String
}

interface ApiTransactionInfo {
    val transactionKey: String
    val initiatorTransactionKey: String
    /**
     * A flag carried in with the transaction details, named isCapture.
     */
    val isCapture: Boolean
    val amount: String
    val transactionDateTime: Date
    /**
     * Defaults to 986 unless an implementation overrides currency.
     */
    val currency: String
        get() = "986"
}

/**
 * Each reason carries a numeric code, from 4000 for CUSTOMER_CANCELLATION up to 4002.
 */
enum class ApiCancellationReason(val code: Int) {
    CUSTOMER_CANCELLATION(4000),
    UNSPECIFIED(4001),
    SUSPECTED_MALFUNCTION(4002)
}
