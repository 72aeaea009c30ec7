/*
 * Exception that holds a refund status and a message, and puts both into its own message text.
 */
package br.com.calnolio.sdk.android.invoice.domain.exception

import br.com.calnolio.sdk.android.invoice.data.domain.response.RefundStatusEnum

data class RefundStatusException(val status: RefundStatusEnum, val msg: String) :
    Throwable("Invalid Refund - Status: $status, Msg: \n$msg")
