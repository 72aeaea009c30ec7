/*
 * Exercises the transaction and merchant APIs over an installed data container. It covers save,
 * update and read back of transactions, and the lookup of pending instant payments joined with
 * their invoices. It also checks merchant upsert by stone code, the environment read from
 * system_config, and how the installed container version limits which columns are written and
 * read. Rows saved under one installDataContainer call stay readable through the APIs built after
 * later calls, which the version test relies on.
 */
package br.com.calnolio.selvetix.datacontainer.api.transaction.resolver

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import br.com.calnolio.selvetix.datacontainer.api.invoice.Customer
import br.com.calnolio.selvetix.datacontainer.api.invoice.Invoice
import br.com.calnolio.selvetix.datacontainer.api.invoice.resolver.InvoiceDataResolver
import br.com.calnolio.selvetix.datacontainer.api.merchant.Address
import br.com.calnolio.selvetix.datacontainer.api.merchant.CardBrand
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.TaxIdentificationType
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager
import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import br.com.calnolio.selvetix.datacontainer.api.transaction.CardHolder
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstalmentType
import br.com.calnolio.selvetix.datacontainer.api.transaction.PaymentBusinessModel
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType
import br.com.calnolio.selvetix.datacontainer.api.transaction.VoucherType
import br.com.calnolio.sdk.android.commons.domain.EnvironmentEnum
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionDataResolverTest {

    /**
     * Only itk, status, entry mode and type vary. listOfQualifiers is Q1;Q2 so that the version
     * test can see whether that column is kept.
     */
    private fun command(itk: String, status: Status = Status.APPROVED, entryMode: Card.EntryMode = Card.EntryMode.ICC,
                        type: TransactionType = TransactionType.CREDIT) = TransactionCommand(
        amount = "1050", itk = itk, emailSent = "", isCapture = true, pinpadUsed = "PAX-1", instalmentCount = 0,
        instalmentType = InstalmentType.NONE, arqc = "AB", date = Date(1_700_000_000_000), transactionReference = "ref",
        paymentBusinessModel = PaymentBusinessModel.FULL_ACQUIRER, qrCode = "",
        card = Card("5555", "A0000000041010", "MASTER", "", "PIN", "", CardHolder(""), "JOSE", type,
            VoucherType.None, entryMode, "201", "Mastercard", 2),
        transactionStatus = status, stoneCode = "123", subMerchantRegisteredIdentifier = "", listOfQualifiers = "Q1;Q2"
    )

    private fun resolver(context: android.content.Context) =
        ContentProviderResolver(context.packageName, PackageManager(context.packageManager), context.contentResolver)

    @Test
    fun transactionIsSavedUpdatedAndReadBack() {
        val api = ApiProvider(installDataContainer()).transactionApi
        // The row starts as PENDING. updateTransaction then replaces the whole command and
        // updateTransactionStatus changes only the status; both return true here.
        val id = api.saveTransaction(command("itk-1", Status.PENDING))

        assert(api.updateTransaction(id, command("itk-1", Status.APPROVED)))
        assert(api.updateTransactionStatus(id, Status.CANCELLED))

        val stored = api.getTransaction(id)!!
        // The read back equals the full command with the last status, so every field round-trips.
        // id + 1 was never saved and gives null.
        assertEquals(command("itk-1", Status.CANCELLED), stored.transaction)
        assertNull(api.getTransaction(id + 1))
    }

    @Test
    fun pendingInstantPaymentIsFoundByItkThroughRawSql() {
        val context = installDataContainer()
        val api = ApiProvider(context).transactionApi
        // The quote in it'k passes through the raw SQL lookup, and the row is still found by that
        // exact itk.
        val pix = command("it'k", Status.PENDING_REVERSAL, Card.EntryMode.QR_CODE, TransactionType.INSTANT_PAYMENT)
        val id = api.saveTransaction(pix)
        // A second row with the same itk but APPROVED status is not pending. Only the
        // PENDING_REVERSAL row is returned, and the pending list holds a single entry.
        api.saveTransaction(command("it'k", Status.APPROVED, Card.EntryMode.QR_CODE, TransactionType.INSTANT_PAYMENT))
        // The invoice points at the first row by its id, which is how the lookup reports order-9
        // as paymentOrderId.
        InvoiceDataResolver(resolver(context)).saveInvoice(
            Invoice("order-9", id.toInt(), "PIX", "1050", 986, "w1", "Wallet", Date(), Date(), null, Customer("Ana", "77", "w1", "Wallet"))
        )

        val found = api.getPendingInstantPaymentTransaction("it'k")!!
        assertEquals(id, found.transactionId)
        assertEquals("order-9", found.paymentOrderId)
        assertEquals(1, api.getPendingInstantPaymentTransactions().size)
        assertNull(api.getPendingInstantPaymentTransaction("other"))
    }

    @Test
    fun merchantIsSavedOnceAndLookedUpByStoneCode() {
        val api = ApiProvider(installDataContainer()).merchantApi
        fun merchant(name: String) = MerchantCommand(
            "123", "SAK1", name, "AK", "5411", TaxIdentificationType.CNPJ, "00000000000191", "986", "", "", name,
            Address("Rua", "1", "", "Centro", "01000", "Rio", "RJ"), listOf(CardBrand(2, "Mastercard", "CREDIT")), "Legal"
        )
        val id = api.saveMerchant(merchant("Loja"))

        // Saving again with the same stone code returns the same id and replaces the name, so the
        // merchant is upserted by stone code rather than duplicated.
        assertEquals(id, api.saveMerchant(merchant("Loja Nova")))
        val stored = api.getMerchant("123")!!
        assertEquals("Loja Nova", stored.displayName)
        // availableBrands round-trips as a list of CardBrand values.
        assertEquals(listOf(CardBrand(2, "Mastercard", "CREDIT")), stored.availableBrands)
        assertNull(api.getMerchant("999"))
    }

    @Test
    fun environmentIsReadFromSystemConfig() {
        // installDataContainer stores SANDBOX by default, and EnvironmentRepository reads it back
        // as EnvironmentEnum.SANDBOX.
        assertEquals(EnvironmentEnum.SANDBOX, EnvironmentRepository(ApiProvider(installDataContainer())).environment)
    }

    @Test
    fun olderDataContainersLoseTheColumnsTheyDoNotKnow() {
        val v1 = ApiProvider(installDataContainer("1.9")).transactionApi
        val id = v1.saveTransaction(command("itk-1"))
        // Under version 1.9, an update that changes only cardBrandName leaves the read-back name
        // as first saved.
        v1.updateTransaction(id, command("itk-1").run { copy(card = card.copy(cardBrandName = "Other")) })
        assertEquals("Mastercard", v1.getTransaction(id)!!.transaction.card.cardBrandName)

        // The qualifiers written through the 1.9 API are still stored: the same row read through
        // 3.7.1 shows an empty string, while 4.0 shows Q1;Q2.
        assertEquals("", ApiProvider(installDataContainer("3.7.1")).transactionApi.getTransaction(id)!!.transaction.listOfQualifiers)
        assertEquals("Q1;Q2", ApiProvider(installDataContainer("4.0")).transactionApi.getTransaction(id)!!.transaction.listOfQualifiers)
    }
}
