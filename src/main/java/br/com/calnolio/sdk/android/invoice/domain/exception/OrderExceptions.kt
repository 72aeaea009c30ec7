package br.com.calnolio.sdk.android.invoice.domain.exception

import java.util.Date

/**
 * The payment order failed; the message is the card payment's, when there is one.
 */
class FailedException(message: String?) : Throwable(message)

/**
 * The payment order expired unpaid.
 */
class ExpiredException(val expiresAt: Date) : Throwable("PaymentOrder expired at $expiresAt")
