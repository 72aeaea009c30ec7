/*
 * Card product kinds, each paired with the lowercase string that payment requests send.
 */
package br.com.calnolio.sdk.android.invoice.domain.model

enum class PaymentCardType(val nameValue: String) {
    CREDIT("credit"),
    DEBIT("debit"),
    VOUCHER("voucher"),
}
