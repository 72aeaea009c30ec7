/*
 * Refund input; each instance gets a fresh random UUID idempotence key unless one is passed in.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.request

import java.util.UUID

data class RefundInfoRequest(
    val transactionId: String,
    val amount: Long,
    var idempotenceKey: String = UUID.randomUUID().toString(),
)
