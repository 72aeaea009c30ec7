/*
 * Maps transaction types to request codes; DEBIT and VOUCHER share one code.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction

enum class ApiTransactionTypeEnum(val value: String) {
    DEBIT("CHCK"),
    CREDIT("CRDT"),
    VOUCHER("CHCK")
}
