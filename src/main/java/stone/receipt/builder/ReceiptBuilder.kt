/*
 * Turns a stored transaction into one receipt image. buildReceipt gathers the user, amount, type,
 * device and date, picks the payment or cancellation builder by status, and has it make the
 * merchant or client copy. lines then flattens that receipt model into text lines, and draw paints
 * them under the optional logo on a fixed-width bitmap. Any other status throws before anything is
 * drawn.
 */
package stone.receipt.builder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import br.com.calnolio.selvetix.receiptmanager.print.model.common.Device
import br.com.selvetix.receiptgenerator.helper.parseCentsToReal
import br.com.selvetix.receiptgenerator.model.PrintTypeReceipt
import br.com.selvetix.receiptgenerator.model.common.Address
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import stone.application.enums.ReceiptType
import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.TransactionObject
import stone.exception.InvalidTransactionStatusException
import stone.receipt.builder.cancellation.CancellationReceiptBuilder
import stone.receipt.builder.payment.PaymentReceiptBuilder
import stone.utils.BuilderUtil
import stone.utils.Stone
import stone.utils.card.CardVerificationFactory

/**
 * Builds the receipt of a transaction as the image to print: the payment receipt of an approved
 * transaction, the cancellation receipt of a cancelled one, for the merchant or the client. Any
 * other status has no receipt.
 */
class ReceiptBuilder(context: Context, private val transaction: TransactionObject, private val companyLogo: Bitmap?) {

    /**
     * Returns a list that always holds exactly one bitmap.
     */
    @Throws(InvalidTransactionStatusException::class)
    fun buildReceipt(receiptType: ReceiptType): List<Bitmap> {
        // The transaction's own user model is used when present; otherwise the user is looked up
        // by the sale affiliation key.
        val user = transaction.userModel ?: Stone.getUserBySak(transaction.saleAffiliationKey)
        // The stored amount text must parse as an Int; empty or non-numeric text throws
        // NumberFormatException.
        val amount = transaction.amount.toInt()
        val type = BuilderUtil.getTypeOfTransaction(transaction.typeOfTransactionEnum)
        val device = Device(Stone.getSelveTixDevice().getSelveTixSerialNumber(), Stone.getSdkVersion())
        // Date and time are joined with a space and parsed as yyyy-MM-dd HH:mm:ss. Text in another
        // shape throws ParseException, and the current time is used only if parse yields null.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("${transaction.date} ${transaction.time}") ?: Date()
        // A missing or non-numeric balance is passed on as 0.
        val balance = transaction.balance?.toIntOrNull() ?: 0
        val receipt = when (transaction.transactionStatus) {
            TransactionStatusEnum.APPROVED -> {
                // The PIN and signature flags come from the card verification chosen for this
                // transaction.
                val verification = CardVerificationFactory.getCardVerificationInstance(transaction)
                // The amount per instalment uses integer division: 1000 over 3 instalments gives
                // 333, and the remainder is dropped. A count of 0 throws ArithmeticException.
                val count = transaction.instalmentTransaction.count
                PaymentReceiptBuilder(
                    transaction, user, amount, type, device, date, companyLogo, balance, null, user.stoneCode,
                    verification.wasApprovedWithPin(), BuilderUtil.getTypeOfInstallment(transaction.instalmentTransaction),
                    transaction.arcq, verification.isSignatureNeeded(), amount / count
                ).run { if (receiptType == ReceiptType.MERCHANT) buildPaymentMerchantReceipt() else buildPaymentClientReceipt() }
            }
            // The cancellation builder gets no PIN, signature or instalment data.
            TransactionStatusEnum.CANCELLED -> CancellationReceiptBuilder(transaction, user, amount, type, device, date, companyLogo, balance)
                .run { if (receiptType == ReceiptType.MERCHANT) buildCancellationMerchantReceipt() else buildCancellationClientReceipt() }
            else -> throw InvalidTransactionStatusException("No receipt for a transaction ${transaction.transactionStatus}")
        }
        return listOf(draw(lines(receipt, receiptType)))
    }

    private fun lines(receipt: PrintTypeReceipt, receiptType: ReceiptType): List<String> {
        // The title comes from the receipt's class, not the status: the two cancel types get
        // CANCELAMENTO and every other type gets COMPROVANTE.
        val title = if (receipt is PrintTypeReceipt.CancelEstablishmentPrintReceipt || receipt is PrintTypeReceipt.CancelClientPrintReceipt)
            "CANCELAMENTO" else "COMPROVANTE"
        // The second line names the copy; any receipt type other than MERCHANT is labelled
        // CLIENTE.
        val head = listOf(title, "VIA ${if (receiptType == ReceiptType.MERCHANT) "ESTABELECIMENTO" else "CLIENTE"}")
        // Null address parts are skipped rather than printed: a street and city alone give
        // "street, city". Null name or tax id print as empty lines.
        fun company(name: String?, taxId: String?, address: Address) =
            listOf(name.orEmpty(), taxId.orEmpty(), listOfNotNull(address.street, address.number, address.city, address.state).joinToString(", "))
        fun card(brand: String?, number: String?, holder: String?) = listOf("${brand.orEmpty()} ${number.orEmpty()}", holder.orEmpty())
        // The amount is in cents and is converted by parseCentsToReal. A null authorisation code
        // or ATK leaves only its label.
        fun sale(type: String, amount: Int, auth: String?, atk: String?) =
            listOf(type, "VALOR: ${amount.toDouble().parseCentsToReal()}", "AUT: ${auth.orEmpty()}", "ATK: ${atk.orEmpty()}")
        val body = when (receipt) {
            is PrintTypeReceipt.PaymentEstablishmentPrintReceipt -> with(receipt.receipt) {
                // Only the merchant payment copy may add the signature line. Both payment copies
                // add the instalment text and the PIN note when present.
                company(company.name, company.taxIdentificationNumber, company.address) + card(card.brand, card.number, card.holderName) +
                    sale(transaction.typeOfTransaction, transaction.amount, transaction.authorizationCode, transaction.acquirerTransactionKey) +
                    listOfNotNull(transaction.installmentText, if (transaction.wasApprovedWithPin) "APROVADO COM SENHA" else null, if (isSignatureNeeded) "ASSINATURA: ____________" else null) +
                    listOf(device.serial, date.toString())
            }
            is PrintTypeReceipt.PaymentClientPrintReceipt -> with(receipt.receipt) {
                company(company.name, company.taxIdentificationNumber, company.address) + card(card.brand, card.number, card.holderName) +
                    sale(transaction.typeOfTransaction, transaction.amount, transaction.authorizationCode, transaction.acquirerTransactionKey) +
                    listOfNotNull(transaction.installmentText, if (transaction.wasApprovedWithPin) "APROVADO COM SENHA" else null) +
                    listOf(device.serial, date.toString())
            }
            is PrintTypeReceipt.CancelEstablishmentPrintReceipt -> with(receipt.receipt) {
                // Cancellation copies carry no instalment, PIN or signature lines.
                company(company.name, company.taxIdentificationNumber, company.address) + card(card.brand, card.number, card.holderName) +
                    sale(transaction.typeOfTransaction, transaction.amount, transaction.authorizationCode, transaction.acquirerTransactionKey) +
                    listOf(device.serial, date.toString())
            }
            is PrintTypeReceipt.CancelClientPrintReceipt -> with(receipt.receipt) {
                company(company.name, company.taxIdentificationNumber, company.address) + card(card.brand, card.number, card.holderName) +
                    sale(transaction.typeOfTransaction, transaction.amount, transaction.authorizationCode, transaction.acquirerTransactionKey) +
                    listOf(device.serial, date.toString())
            }
            else -> emptyList()
        }
        // A receipt of any other subtype prints only these two head lines.
        return head + body
    }

    /** Draws the logo, if any, and the lines, one under the other, on the paper's width. */
    private fun draw(lines: List<String>): Bitmap {
        val logo = companyLogo
        val paint = Paint().apply { color = Color.BLACK; textSize = 20f; isAntiAlias = true }
        // Text starts below the logo, or at the top when there is no logo.
        val top = logo?.height ?: 0
        // The height leaves one spare line: a 100-pixel logo and 10 lines give 100 + 26 × 11 = 386
        // pixels.
        val bitmap = Bitmap.createBitmap(WIDTH, top + LINE * (lines.size + 1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // The logo is centred horizontally; one wider than 384 pixels gets a negative x and is
            // cropped on both sides.
            logo?.let { drawBitmap(it, ((WIDTH - it.width) / 2).toFloat(), 0f, null) }
            // y is the text baseline, so line i sits at top + 26 × (i + 1). Lines wider than the
            // bitmap are cut off at the right edge, not wrapped.
            lines.forEachIndexed { i, line -> drawText(line, 0f, (top + LINE * (i + 1)).toFloat(), paint) }
        }
        return bitmap
    }

    private companion object {
        /**
         * The bitmap width in pixels and the vertical step per line for the 20-pixel text.
         */
        const val WIDTH = 384
        const val LINE = 26
    }
}
