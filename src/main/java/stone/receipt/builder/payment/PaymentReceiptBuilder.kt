/*
 * Turns one stored transaction, the merchant's user data and caller-supplied payment details into
 * the printable payment receipts, one for the merchant and one for the client. Both methods read
 * only the constructor values, so they can be called in any order or repeatedly, and each call
 * builds new card, company, transaction and receipt objects. They share the rule that an
 * instalment value is printed only for interest-free instalments with text. They differ in which
 * card fields appear: appLabel on the merchant copy, the voucher balance on the client copy. On
 * the client copy the authorization code is blanked for instant payments.
 */
package stone.receipt.builder.payment

import android.graphics.Bitmap

import br.com.selvetix.receiptgenerator.model.PrintTypeReceipt
import br.com.selvetix.receiptgenerator.model.common.Address
import br.com.selvetix.receiptgenerator.model.payment.PaymentClientCard
import br.com.selvetix.receiptgenerator.model.payment.PaymentClientCompany
import br.com.selvetix.receiptgenerator.model.payment.PaymentEstablishmentCompany
import br.com.selvetix.receiptgenerator.model.payment.client.PaymentClientReceipt
import br.com.selvetix.receiptgenerator.model.payment.client.PaymentClientTransaction
import br.com.selvetix.receiptgenerator.model.payment.establishment.PaymentEstablishmentCard
import br.com.selvetix.receiptgenerator.model.payment.establishment.PaymentEstablishmentReceipt
import br.com.selvetix.receiptgenerator.model.payment.establishment.PaymentEstablishmentTransaction
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device

import java.util.Date

import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.TransactionObject
import stone.user.UserModel

/**
 * Builder para recibos de pagamento.
 */
class PaymentReceiptBuilder(
    private val transaction: TransactionObject,
    private val user: UserModel,
    private val amount: Int,
    private val typeOfTransaction: String,
    private val device: Device,
    private val transactionDate: Date,
    private val companyLogo: Bitmap?,
    private val balance: Int,
    private val cne: String?,
    private val stoneCode: String?,
    private val wasApprovedWithPin: Boolean,
    private val installmentText: String?,
    private val arqc: String?,
    private val isSignatureNeeded: Boolean,
    private var installmentValue: Int?,
) {
    /**
     * Contrói a estrutura de dados para a impressão do recibo DO ESTABELECIMENTO.
     */
    fun buildPaymentMerchantReceipt(): PrintTypeReceipt.PaymentEstablishmentPrintReceipt {
        // The merchant card carries cne, aid and appLabel and takes the brand from cardBrandName.
        val card = PaymentEstablishmentCard(
            transaction.cardHolderName,
            transaction.cardHolderNumber,
            transaction.cardBrandName,
            cne,
            transaction.aid,
            transaction.appLabel
        )

        // A null door number becomes an empty string; the optional stoneCode is passed through
        // unchanged.
        val company = PaymentEstablishmentCompany(
            user.merchantName,
            user.merchantDocumentNumber,
            Address(
                user.merchantAddress.street,
                user.merchantAddress.doorNumber ?: "",
                user.merchantAddress.distric,
                user.merchantAddress.city
            ),
            stoneCode
        )

        // The two branches differ only in the instalment value. installmentValue is passed only
        // when the stored instalment has no interest and installmentText is neither null nor
        // empty. For example, text present with interest false keeps the value; interest true, or
        // null or empty text, sends null instead.
        val transactions: PaymentEstablishmentTransaction = if (!transaction.instalmentTransaction.interest && !installmentText.isNullOrEmpty())
            PaymentEstablishmentTransaction(
            transaction.authorizationCode,
            amount,
            typeOfTransaction,
            wasApprovedWithPin,
            installmentText,
            installmentValue,
            arqc,
            null,
            transaction.acquirerTransactionKey,
        ) else PaymentEstablishmentTransaction(
            transaction.authorizationCode,
            amount,
            typeOfTransaction,
            wasApprovedWithPin,
            installmentText,
            null,
            arqc,
            null,
            transaction.acquirerTransactionKey,
        )

        // isSignatureNeeded comes from the constructor, while the two other flags are always false
        // here.
        val receipt = PaymentEstablishmentReceipt(
            card,
            company,
            transactions,
            device,
            transactionDate,
            isSignatureNeeded,
            false,
            companyLogo,
            false
        )

        return PrintTypeReceipt.PaymentEstablishmentPrintReceipt(receipt)
    }

    /**
     * Contrói a estrutura de dados para a impressão do recibo DO CLIENTE.
     */
    fun buildPaymentClientReceipt(): PrintTypeReceipt.PaymentClientPrintReceipt {
        // PIX and INSTANT_PAYMENT count as instant payments, and for them the client receipt gets
        // an empty authorization code in place of transaction.authorizationCode.
        val isInstantPayment = arrayOf(
            TypeOfTransactionEnum.PIX,
            TypeOfTransactionEnum.INSTANT_PAYMENT
        ).contains(transaction.typeOfTransaction)

        val authorizationCode = if (isInstantPayment) "" else transaction.authorizationCode

        // The balance appears only for voucher transactions; any other type gets null, whatever
        // balance holds.
        val cardBalance: Int? =
            if (transaction.typeOfTransaction == TypeOfTransactionEnum.VOUCHER) balance else null

        // Unlike the merchant card, this one carries the voucher balance and no appLabel.
        val card = PaymentClientCard(
            transaction.cardHolderName,
            transaction.cardHolderNumber,
            transaction.cardBrandName,
            cardBalance,
            cne,
            transaction.aid
        )

        val company = PaymentClientCompany(
            user.merchantName,
            user.merchantDocumentNumber,
            Address(
                user.merchantAddress.street,
                user.merchantAddress.doorNumber ?: "",
                user.merchantAddress.distric,
                user.merchantAddress.city
            ),
            stoneCode
        )

        // The instalment rule matches the merchant receipt. This version uses the possibly blanked
        // authorizationCode, passes externalId and leaves null in the slot where the merchant
        // transaction receives arqc.
        val transactions: PaymentClientTransaction = if (!transaction.instalmentTransaction.interest && !installmentText.isNullOrEmpty())
            PaymentClientTransaction(
                authorizationCode,
                amount,
                typeOfTransaction,
                wasApprovedWithPin,
                installmentText,
                installmentValue,
                null,
                transaction.externalId,
                transaction.acquirerTransactionKey,
            ) else PaymentClientTransaction(
            authorizationCode,
            amount,
            typeOfTransaction,
            wasApprovedWithPin,
            installmentText,
            null,
            null,
            transaction.externalId,
            transaction.acquirerTransactionKey,
        )

        // isSignatureNeeded is forwarded, while the slot after transactions is always null and the
        // flag after isSignatureNeeded is always false.
        val receipt = PaymentClientReceipt(
            card,
            company,
            transactions,
            null,
            device,
            transactionDate,
            isSignatureNeeded,
            false,
            companyLogo
        )

        return PrintTypeReceipt.PaymentClientPrintReceipt(receipt)
    }
}
