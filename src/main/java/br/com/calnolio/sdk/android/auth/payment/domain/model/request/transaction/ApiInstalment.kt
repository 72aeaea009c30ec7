/*
 * Instalment plan: the total payment count and whether interest applies.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction

interface ApiInstalment {
    val total: Int
    fun hasInterest(): Boolean
}
