/*
 * Value holders for the card and the two companies shown on payment receipts. Both company types
 * carry the same four fields, with a stoneCode next to the address.
 */
package br.com.selvetix.receiptgenerator.model.payment

import br.com.selvetix.receiptgenerator.model.common.Address

/**
 * Unlike PaymentEstablishmentCard, it holds a balance and no appLabel.
 */
data class PaymentClientCard(
    val holderName: String?,
    val number: String?,
    val brand: String?,
    val balance: Int?,
    val cne: String?,
    val aid: String?
)

data class PaymentClientCompany(
    val name: String?,
    val taxIdentificationNumber: String?,
    val address: Address,
    val stoneCode: String?
)

data class PaymentEstablishmentCompany(
    val name: String?,
    val taxIdentificationNumber: String?,
    val address: Address,
    val stoneCode: String?
)
