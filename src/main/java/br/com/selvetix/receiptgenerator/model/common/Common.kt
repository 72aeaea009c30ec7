package br.com.selvetix.receiptgenerator.model.common

/** Merchant address printed on receipts. */
data class Address(val street: String?, val number: String, val state: String?, val city: String?)

/** Card on the merchant copy of a cancellation. */
data class Card(val holderName: String?, val number: String?, val brand: String?)

/** Card on the client copy of a cancellation; the balance is for voucher cards only. */
data class ClientCard(val holderName: String?, val number: String?, val brand: String?, val balance: Int?)

/**
 * Company on the merchant copy of a cancellation. The name and tax id may be null, but the address
 * never is.
 */
data class EstablishmentCompany(val name: String?, val taxIdentificationNumber: String?, val address: Address)

/**
 * Same fields as EstablishmentCompany. It is a separate type, so one can't be passed where the
 * other is expected.
 */
data class ClientCompany(val name: String?, val taxIdentificationNumber: String?, val address: Address)

/** Company on a report; the tax id is printed with the given string resource. */
data class Company(
    val name: String?,
    val stringResourceToTaxIdentificationNumber: Int,
    val taxIdentificationNumber: String?
)
