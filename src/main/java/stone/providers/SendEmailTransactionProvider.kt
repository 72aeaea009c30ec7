/*
 * Sends a transaction's receipt by email through OwlProvider when the background task runs. The
 * caller picks the receipt type and sender, and must add at least one recipient with addTo or
 * setTo before execution. doInBackground then calls sendEmail, which validates the status and
 * recipients, converts the transaction to receipt data, sets the email API key and passes a
 * shipping config to the provider. Every failure is caught inside sendEmail and recorded as an
 * ErrorsEnum entry, and success becomes true only after sendReceipt returns without throwing.
 */
package stone.providers

import android.content.Context

import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.owl.domain.api.OwlProvider
import br.com.calnolio.sdk.android.owl.domain.model.ShippingConfig
import br.com.calnolio.sdk.android.owl.domain.model.ShippingType

import java.io.IOException

import stone.application.enums.ErrorsEnum
import stone.application.enums.ReceiptType
import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.TransactionObject
import stone.exception.DeviceConnectionAbortedException
import stone.exception.InvalidTransactionStatusException
import stone.logger.StoneLogger
import stone.repository.remote.email.pombo.email.Contact
import stone.repository.transaction.TransactionRepository
import stone.utils.CacheHelper
import stone.utils.datacontainermapper.toReceiptData

class SendEmailTransactionProvider : BaseProvider {

    companion object {
        private const val DEFAULT_SENDER_ADDRESS = "noreply@sender.example"
        private const val DEFAULT_SENDER_NAME = "Receipt Service"

        private val logger = StoneLogger.getLogger(SendEmailTransactionProvider::class.java.simpleName)
    }

    @Suppress("CanBeParameter")
    private val transactionObject: TransactionObject
    private val owlProvider: OwlProvider

    // Base content
    var receiptType: ReceiptType = ReceiptType.MERCHANT

    // Sender content
    var from: Contact = Contact(DEFAULT_SENDER_ADDRESS, DEFAULT_SENDER_NAME)

    // Recipient content
    private val recipients: ArrayList<Contact> = ArrayList()

    private val sdkConfiguration: SdkConfiguration

    /**
     * Returns the backing list itself, so later addTo or setTo calls show through it.
     */
    fun getTo(): List<Contact> = recipients

    /**
     * Replaces all recipients with value's elements; later changes to the passed list do not
     * affect this provider.
     */
    fun setTo(value: List<Contact>) {
        this.recipients.clear()
        this.recipients.addAll(value)
    }

    constructor(
        context: Context,
        transactionObject: TransactionObject,
    ) : super(context) {
        this.transactionObject = transactionObject
        this.owlProvider = OwlProvider
        this.sdkConfiguration = SdkConfiguration
    }

    /**
     * Takes every collaborator as an argument instead of using the shared singletons, and hands
     * the cache, repository and errorsList to the base class.
     */
    constructor(
        context: Context,
        transactionObject: TransactionObject,
        receiptType: ReceiptType,
        owlProvider: OwlProvider,
        cacheHelper: CacheHelper,
        transactionRepository: TransactionRepository,
        errorsList: List<ErrorsEnum>,
        sdkConfiguration: SdkConfiguration,
    ) : super(context, cacheHelper, transactionRepository, errorsList) {
        this.owlProvider = owlProvider
        this.transactionObject = transactionObject
        this.receiptType = receiptType
        this.sdkConfiguration = sdkConfiguration
    }

    /**
     * Delegates to the two-argument constructor, so the singleton providers are used, then
     * replaces the default MERCHANT receipt type.
     */
    constructor(
        context: Context,
        transactionObject: TransactionObject,
        receiptType: ReceiptType
    ) : this(context, transactionObject) {
        this.receiptType = receiptType
    }

    override fun doInBackground(vararg params: Any?): Boolean {
        // Sending depends on the base class check passing; otherwise the current success value is
        // returned untouched.
        if (super.doInBackground(*params) as Boolean) {
            sendEmail()
        }

        return success
    }

    fun addTo(to: Contact) {
        recipients.add(to)
    }

    internal fun getSuccess() = success

    internal fun sendEmail() {
        try {

            runInternalValidations()

            @Suppress("EnumValuesSoftDeprecate")
            val data = transactionObject.toReceiptData(
                br.com.calnolio.sdk.android.owl.domain.model.ReceiptType.valueOf(receiptType.name)
            )
            val owlEmailKey = SdkConfiguration.securityKeys.owlEmailKey

            // The key is set again on every send, with the same shipping type that
            // getShippingConfig uses.
            owlProvider.setApiKey(
                ShippingType.SENDGRID_HTML,
                owlEmailKey
            )

            owlProvider.sendReceipt(getShippingConfig(), data)
            success = true

        } catch (e: DeviceConnectionAbortedException) {
            errorsList.add(ErrorsEnum.PINPAD_CLOSED_CONNECTION)
            logger.error("SEND EMAIL - PINPAD_CLOSED_CONNECTION:", e)
        } catch (e: InvalidTransactionStatusException) {
            errorsList.add(ErrorsEnum.INVALID_TRANSACTION_STATUS)
            logger.error("SEND EMAIL - INVALID_TRANSACTION_STATUS:", e)
        } catch (e: IOException) {
            // IOException is caught before the general Exception branch, so connectivity problems
            // get their own error code.
            errorsList.add(ErrorsEnum.CONNECTIVITY_ERROR)
            logger.error("SEND EMAIL - IOEXCEPTION:", e)
        } catch (e: Exception) {
            errorsList.add(ErrorsEnum.EMAIL_MESSAGE_ERROR)
            logger.error("SEND EMAIL - EXCEPTION:", e)
        }
    }

    private fun runInternalValidations() {
        // Status is checked first, so a transaction that fails both checks reports only
        // INVALID_TRANSACTION_STATUS from here.
        if (listOf(
                TransactionStatusEnum.APPROVED, TransactionStatusEnum.CANCELLED
            ).contains(transactionObject.transactionStatus).not()
        ) {
            val message = "Your transaction has no APPROVED or CANCELLED status."
            errorsList.add(ErrorsEnum.INVALID_TRANSACTION_STATUS)
            // A plain Exception, not InvalidTransactionStatusException, so sendEmail's generic
            // branch catches it: a transaction in any other status ends with errorsList holding
            // INVALID_TRANSACTION_STATUS, then EMAIL_MESSAGE_ERROR.
            throw Exception(message)
        }
        if (recipients.isEmpty()) {
            val message = "Email recipients sent is empty, use addTo() recipients add an email."
            errorsList.add(ErrorsEnum.EMAIL_RECIPIENT_EMPTY)
            throw Exception(message)
        }
    }

    private fun getShippingConfig(): ShippingConfig {
        // Only the addresses are passed on; the contact names of the sender and recipients are not
        // used.
        return ShippingConfig(
            mode = ShippingType.SENDGRID_HTML,
            from = from.address,
            to = recipients.map { it.address }
        )
    }
}
