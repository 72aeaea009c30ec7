/*
 * Checks how the SDK's TransactionObject maps to and from the data container.
 * storedTransactionReadsBack starts Koin with installDataContainer(), saves the fixture's
 * merchant, creates the transaction and reads it back by the value create returns. The other tests
 * call the conversions directly without Koin: toTransactionCommand, toReceiptData, and the status
 * and instalment parsers. tearDown stops Koin after every test.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.sdk.android.owl.domain.model.ReceiptType
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.StoneStart
import stone.application.enums.CardBrandEnum
import stone.application.enums.EntryMode
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.application.xml.enums.InstalmentTypeEnum
import stone.database.transaction.TransactionObject
import stone.repository.merchant.MerchantRepository
import stone.repository.transaction.TransactionRepository
import stone.user.UserModel

@RunWith(RobolectricTestRunner::class)
class TransactionMapperTest {

    @After
    fun tearDown() = StoneStart.sdkKoinStarter.stopKoin()

    /**
     * Shared fixture: 1050 in cents (10.50), credit in three merchant-paid instalments without
     * interest, a chip Visa with CVM 420300, status PENDING_REVERSAL and an 11-digit merchant
     * document.
     */
    private fun transaction() = TransactionObject().apply {
        amount = "1050"
        saleAffiliationKey = "sak"
        initiatorTransactionKey = "itk-1"
        cardHolderNumber = "5555666677778888"
        cardHolderName = "MARIA"
        date = "2024-03-05"
        time = "14:07:00"
        entryMode = EntryMode.CHIP_N_PIN
        cardBrand = CardBrandEnum.VISA
        cardBrandId = CardBrandEnum.VISA.ordinal
        cvm = "420300"
        typeOfTransaction = TypeOfTransactionEnum.CREDIT
        instalmentTransaction = InstalmentTransactionEnum.THREE_INSTALMENT_NO_INTEREST
        instalmentType = InstalmentTypeEnum.Merchant
        transactionStatus = TransactionStatusEnum.PENDING_REVERSAL
        userModel = UserModel().apply { stoneCode = "123456789"; merchantName = "Loja"; merchantDocumentNumber = "12345678901" }
    }

    @Test
    fun storedTransactionReadsBack() {
        StoneStart.sdkKoinStarter.start(installDataContainer())
        val koin = StoneStart.sdkKoinStarter.get()
        // The merchant is saved before the transaction under the same saleAffiliationKey "sak",
        // and its merchantName is checked on the read-back below.
        koin.get<MerchantRepository>().save(transaction().userModel.apply {
            saleAffiliationKey = "sak"; affiliationKey = "ak"
            merchantAddress.apply { street = "R"; doorNumber = "1"; neighborhood = "C"; city = "Rio"; distric = "RJ" }
        })
        val repository = koin.get<TransactionRepository>()

        // !! turns a missing read into a NullPointerException that fails the test.
        val read = repository.findTransactionById(repository.create(transaction()))!!

        assertEquals("1050", read.amount)
        assertEquals("2024-03-05", read.date)
        assertEquals("14:07:00", read.time)
        assertEquals(EntryMode.CHIP_N_PIN, read.entryMode)
        assertEquals(CardBrandEnum.VISA, read.cardBrand)
        assertEquals(InstalmentTransactionEnum.THREE_INSTALMENT_NO_INTEREST, read.instalmentTransaction)
        assertEquals(TypeOfTransactionEnum.CREDIT, read.typeOfTransaction)
        // The container keeps PENDING_REVERSAL, which the SDK reads as WITH_ERROR.
        assertEquals(TransactionStatusEnum.WITH_ERROR, read.transactionStatus)
        assertEquals("Loja", read.userModel.merchantName)
    }

    @Test
    fun commandCountsASinglePaymentAsNoInstalments() {
        // A single payment becomes instalmentCount 0, not 1, and the status passes through as
        // PENDING_REVERSAL, while the read-back test gets WITH_ERROR for the same value.
        val command = transaction().apply { instalmentTransaction = InstalmentTransactionEnum.ONE_INSTALMENT }.toTransactionCommand()
        assertEquals(0, command.instalmentCount)
        assertEquals(Status.PENDING_REVERSAL, command.transactionStatus)
        assertEquals(3, transaction().toTransactionCommand().instalmentCount)
    }

    @Test
    fun receiptDataFormatsAmountsCardAndVerification() {
        val receipt = transaction().toReceiptData(ReceiptType.CLIENT)
        // 1050 cents is 10.5, and over three instalments 10.5 / 3 = 3.5.
        assertEquals("10.5", receipt.amount)
        assertEquals("3.5", receipt.installmentAmount)
        // Of 5555666677778888 only the last four digits remain, behind four asterisks.
        assertEquals("****8888", receipt.cardNumber)
        // N/A because the fixture sets no authorization code.
        assertEquals("N/A", receipt.authorizationCode)
        // The merchant document has 11 digits, the length of a CPF.
        assertEquals("CPF", receipt.taxIdentificationType)
        // CVM 0x42: enciphered PIN online.
        assertEquals("Aprovado com senha", receipt.wasApprovedWithPin)
        assertTrue(!receipt.isSignatureNeeded)
    }

    @Test
    fun statusMappingCollapsesAndUnknownStringsThrow() {
        // REJECTED collapses to DENIED, yet DENIED reads back as DECLINED, so a round trip does
        // not restore the starting value.
        assertEquals(Status.DENIED, TransactionStatusEnum.REJECTED.toDataContainerStatus())
        assertEquals(TransactionStatusEnum.DECLINED, "DENIED".toSdkTransactionStatus())
        // The interest payer and the count decide: MERCHANT with 0 gives one instalment, ISSUER
        // with 2 gives two with interest.
        assertEquals(InstalmentTransactionEnum.ONE_INSTALMENT, parseToSdkInstalmentTransaction("MERCHANT", 0))
        assertEquals(InstalmentTransactionEnum.TWO_INSTALMENT_WITH_INTEREST, parseToSdkInstalmentTransaction("ISSUER", 2))
        // An unknown status string fails rather than mapping to a default.
        assertTrue(runCatching { "NOPE".toSdkTransactionStatus() }.isFailure)
    }
}
