/*
 * Exception that holds a transaction status, with an optional code and message.
 */
package br.com.calnolio.sdk.android.invoice.domain.exception

import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum

/**
 * Code and msg can be changed later, but the Throwable message is built once, so changing them
 * leaves it stale.
 */
data class TransactionStatusException(
    val status: TransactionStatusEnum,
    var msg: String = "",
    var code: String = "",
    ) : Throwable("Invalid PaymentOrder - Status: $status, Code: $code, Msg: $msg")
