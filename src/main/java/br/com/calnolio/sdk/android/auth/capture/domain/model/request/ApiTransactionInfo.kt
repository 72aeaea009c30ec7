/*
 * Exposes string fields of a transaction request; currency defaults to "986".
 */
package br.com.calnolio.sdk.android.auth.capture.domain.model.request

interface ApiTransactionInfo {

    val amount: String

    val transactionKey: String

    val iccRelatedDataCapture: String

    val currency: String
        get() = "986"
}
