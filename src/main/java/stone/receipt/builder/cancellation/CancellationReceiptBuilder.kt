/*
 * Turns one stored transaction, the merchant's user data and values supplied by the caller into
 * the printable cancellation receipts, one for the merchant and one for the client. Both methods
 * read only the constructor values and never change them, so they can be called in any order or
 * more than once. Each call builds its own card, company, transaction and receipt objects and
 * wraps the receipt in the matching PrintTypeReceipt variant.
 */
package stone.receipt.builder.cancellation

import android.graphics.Bitmap

import br.com.selvetix.receiptgenerator.model.PrintTypeReceipt
import br.com.selvetix.receiptgenerator.model.cancel.client.CancelClientReceipt
import br.com.selvetix.receiptgenerator.model.cancel.client.CancelClientTransaction
import br.com.selvetix.receiptgenerator.model.cancel.establishment.CancelEstablishmentReceipt
import br.com.selvetix.receiptgenerator.model.cancel.establishment.CancelEstablishmentTransaction
import br.com.selvetix.receiptgenerator.model.common.Address
import br.com.selvetix.receiptgenerator.model.common.Card
import br.com.selvetix.receiptgenerator.model.common.ClientCard
import br.com.selvetix.receiptgenerator.model.common.ClientCompany
import br.com.selvetix.receiptgenerator.model.common.EstablishmentCompany
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device

import java.util.Date

import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.TransactionObject
import stone.user.UserModel

/**
 * Builder para recibos de cancelamento.
 */
class CancellationReceiptBuilder(
    private val transaction: TransactionObject,
    private val user: UserModel,
    private val amount: Int,
    private val typeOfTransaction: String,
    private val device: Device,
    private val transactionDate: Date,
    private val companyLogo: Bitmap?,
    private val balance: Int,
) {
    /**
     * Indica o tipo de documento a ser impresso:
     * O Comprovante DO ESTABELECIMENTO.
     */
    fun buildCancellationMerchantReceipt(): PrintTypeReceipt.CancelEstablishmentPrintReceipt {
        // The merchant card takes the brand as transaction.cardBrand.name, while the client card
        // in the other method uses transaction.cardBrandName.
        val card = Card(
            transaction.cardHolderName,
            transaction.cardHolderNumber,
            transaction.cardBrand.name
        )
        // A null door number becomes an empty string, so Address always gets a non-null value; the
        // client receipt builds the same address the same way.
        val company = EstablishmentCompany(
            user.merchantName,
            user.merchantDocumentNumber,
            Address(
                user.merchantAddress.street,
                user.merchantAddress.doorNumber ?: "",
                user.merchantAddress.distric,
                user.merchantAddress.city
            )
        )
        // This local shadows the transaction property. Inside its own initializer, transaction
        // still resolves to the stored TransactionObject. From here on it means the new
        // CancelEstablishmentTransaction, which is why aid and arcq below must be read through
        // this.transaction.
        val transaction = CancelEstablishmentTransaction(
            transaction.authorizationCode,
            amount,
            typeOfTransaction,
            null,
            transaction.acquirerTransactionKey,
        )

        // The receipt combines the card, the company and the local cancellation transaction with
        // the device, date and logo. It also takes aid and arcq straight from the stored
        // transaction.
        val receipt = CancelEstablishmentReceipt(
            card,
            company,
            transaction,
            device,
            transactionDate,
            companyLogo,
            this.transaction.aid,
            this.transaction.arcq
        )

        return PrintTypeReceipt.CancelEstablishmentPrintReceipt(receipt)
    }

    /**
     * Indica o tipo de documento a ser impresso:
     * O Comprovante DO Cliente.
     */
    fun buildCancellationClientReceipt(): PrintTypeReceipt.CancelClientPrintReceipt {
        // The balance is printed only for voucher transactions; for example, a credit cancellation
        // gets a null balance even when balance is 500.
        val transactionBalance: Int? =
            if (transaction.typeOfTransaction == TypeOfTransactionEnum.VOUCHER) balance else null
        val card = ClientCard(
            transaction.cardHolderName,
            transaction.cardHolderNumber,
            transaction.cardBrandName,
            transactionBalance
        )

        val company = ClientCompany(
            user.merchantName,
            user.merchantDocumentNumber,
            Address(
                user.merchantAddress.street,
                user.merchantAddress.doorNumber ?: "",
                user.merchantAddress.distric,
                user.merchantAddress.city
            )
        )

        // The initializer again reads the stored TransactionObject, and the local name takes over
        // only afterwards. Unlike the merchant version, this one carries externalId.
        val transaction = CancelClientTransaction(
            transaction.authorizationCode,
            amount,
            typeOfTransaction,
            transaction.externalId,
            transaction.acquirerTransactionKey
        )

        val receipt = CancelClientReceipt(
            card,
            company,
            transaction,
            null,
            device,
            transactionDate,
            companyLogo
        )

        return PrintTypeReceipt.CancelClientPrintReceipt(receipt)
    }
}
