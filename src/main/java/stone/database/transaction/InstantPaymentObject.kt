/*
 * Immutable record of an instant payment tied to a transaction, holding wallet provider, amount
 * and order details, an optional nested outcome record and customer account details.
 */
package stone.database.transaction

import java.util.Date

data class InstantPaymentObject(
    val transactionId: Int,
    val expiresAt: Date,
    val createdAt: Date,
    val walletProviderName: String,
    val walletProviderId: String,
    val currency: Int,
    val amount: String,
    val paymentType: String,
    val paymentOrderId: String,
    val data: InstantPaymentData? = null,
    val customer: CustomerData
){
    /**
     * Every field is nullable, so a partly filled outcome can be held.
     */
    data class InstantPaymentData(
        val id: String?,
        val refusedAt: Date?,
        val approvedAt: Date?,
        val fee: Int?,
        val amount: String?,
        val createdAt: Date?
    )

    /**
     * Empty-string defaults let a customer be built with no arguments.
     */
    data class CustomerData(
        val walletProviderName: String = "",
        val walletProviderId: String = "",
        val accountholderNumber: String = "",
        val accountholderName: String = ""
    )
}
