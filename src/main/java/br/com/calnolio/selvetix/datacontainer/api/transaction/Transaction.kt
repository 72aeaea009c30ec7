/*
 * Defines the transaction models exchanged with the data container and the TransactionApi contract
 * over them. TransactionCommand carries what is written for a transaction, including its Card.
 * TransactionQuery pairs that with the stored id, and DetailedTransactionQuery adds authorization
 * data. The instant payment and QR code queries carry invoice and customer fields instead of card
 * fields. Enum values are persisted by name, so renaming a constant changes what is stored and
 * what can be read back.
 */
package br.com.calnolio.selvetix.datacontainer.api.transaction

import br.com.calnolio.selvetix.datacontainer.api.filter.Filter
import java.util.Date

/**
 * Stored by name in transaction_status and rebuilt with valueOf, so a stored name missing from
 * this list throws on read.
 */
enum class Status { APPROVED, DENIED, PENDING, CANCELLED, REVERSED, TECHNICAL_ERROR, PENDING_REVERSAL, UNKNOWN }

/**
 * Stored by name in transaction_card_transaction_type; the QR code query returns that same column
 * as raw text instead of this enum.
 */
enum class TransactionType { CREDIT, DEBIT, VOUCHER, INSTANT_PAYMENT }

/**
 * Stored by name in transaction_instalment_type and rebuilt with valueOf when read.
 */
enum class InstalmentType { NONE, MERCHANT, ISSUER }

/**
 * With a single constant, every stored voucher type must be the text None for a row to read back.
 */
enum class VoucherType { None }

/**
 * Only one business model exists, so any other stored name throws when read.
 */
enum class PaymentBusinessModel { FULL_ACQUIRER }

data class CardHolder(val email: String)

data class Card(
    val pan: String,
    val aid: String,
    val appName: String,
    val balance: String,
    val cvm: String,
    val cne: String,
    val cardHolder: CardHolder,
    val cardholderName: String,
    val type: TransactionType,
    val voucherType: VoucherType,
    val entryMode: EntryMode,
    val serviceCode: String,
    val cardBrandName: String,
    val cardBrandId: Int
) {
    /**
     * Stored by name in transaction_card_entry_mode; CardCommand reuses this enum for card-only
     * writes.
     */
    enum class EntryMode { MAG, ICC, PICC, PICC_MAG, QR_CODE, UNKNOWN }
}

/** The card data known only once the card is read. */
data class CardCommand(
    val pan: String,
    val cardholderName: String,
    val entryMode: Card.EntryMode,
    val cardBrandId: Int,
    val cardBrandName: String
)

/**
 * Every field except itk is non-null; when read back, text columns that are missing or null become
 * empty strings rather than null.
 */
data class TransactionCommand(
    val amount: String,
    val itk: String?,
    val emailSent: String,
    val isCapture: Boolean,
    val pinpadUsed: String,
    val instalmentCount: Int,
    val instalmentType: InstalmentType,
    val arqc: String,
    val date: Date,
    val transactionReference: String,
    val paymentBusinessModel: PaymentBusinessModel,
    val qrCode: String,
    val card: Card,
    val transactionStatus: Status,
    val stoneCode: String,
    val subMerchantRegisteredIdentifier: String,
    val listOfQualifiers: String
)

/** A stored transaction: its id and what was saved for it. */
data class TransactionQuery(val id: Long, val transaction: TransactionCommand)

/**
 * The authorization key and code are null when the cursor lacks those columns or holds null in
 * them.
 */
data class DetailedTransactionQuery(
    val transaction: TransactionQuery,
    val acquirerTransactionKey: String?,
    val authorizationCode: String?
)

/** A transaction paid through an invoice (PIX), with its invoice and customer. */
data class InstantPaymentTransactionQuery(
    val transactionId: Long,
    val itk: String?,
    val orderId: String?,
    val status: Status,
    val dateTime: Date,
    val invoiceId: Long,
    val paymentOrderId: String,
    val paymentType: String?,
    val walletProviderId: String?,
    val walletProviderName: String?,
    val amount: String?,
    val createdAt: String?,
    val customerWalletProviderId: String?,
    val customerWalletProviderName: String?,
    val accountholderNumber: String?,
    val accountholderName: String?,
    val approvedAt: String?,
    val refusedAt: String?
)

/**
 * transactionType holds the card transaction type column as raw text, empty when absent.
 */
data class QrCodeTransactionQuery(val transactionType: String, val payment: InstantPaymentTransactionQuery)

interface TransactionApi {
    fun configureInitialId(id: Long): Boolean
    fun saveTransaction(transaction: TransactionCommand): Long
    fun updateTransaction(transactionId: Long, transaction: TransactionCommand): Boolean
    fun updateTransactionStatus(transactionId: Long, status: Status): Boolean
    fun updateTransactionCard(transactionId: Long, card: CardCommand): Boolean
    fun offlineDenyTransaction(transactionId: Long): Boolean
    fun getTransaction(transactionId: Long): TransactionQuery?
    fun getAllTransactions(): List<TransactionQuery>
    fun getDetailedTransaction(transactionId: Long): DetailedTransactionQuery?
    fun getAllDetailedTransactions(): List<DetailedTransactionQuery>
    // Transaction dates are stored in the sortable text form of format(), which keeps text order
    // equal to time order, so a date range can be compared as text.
    fun getAllTransactionsBetweenDates(dateStart: Date, dateEnd: Date): List<TransactionQuery>
    fun getTransactionsByFilter(filter: Filter): List<TransactionQuery>
    fun getDetailedTransactionsByFilter(filter: Filter): List<DetailedTransactionQuery>
    // Unlike the other single-row lookups, this one is declared non-null, so an implementation has
    // no null to return when nothing is stored.
    fun getLastDetailedTransaction(): DetailedTransactionQuery
    fun countApprovedPixTransactions(startDate: Date, endDate: Date): Long
    fun getApprovedPixTransactions(startDate: Date, endDate: Date, max: Int): List<InstantPaymentTransactionQuery>
    fun getPendingInstantPaymentTransactions(): List<InstantPaymentTransactionQuery>
    fun getPendingInstantPaymentTransaction(itk: String): InstantPaymentTransactionQuery?
    fun deleteTransactionsBeforeDate(date: Date): Int
    fun getPendingQrCodeCardPaymentTransactions(): List<QrCodeTransactionQuery>
}
