/*
 * Checks the two receipt providers end to end. PosPrintReceiptProvider prints a transaction object
 * handed to it, and PosReprintReceiptProvider looks one up by its database id; each is expected to
 * print a single Bitmap. setUp starts and activates SdkStand and empties TerminalPrinter.printed,
 * and tearDown stops SdkStand, so every test begins with no printed output. A receipt is refused
 * for a declined status or for an unknown id, with the matching error and nothing printed.
 */
package br.com.calnolio.selvetix.providers

import android.graphics.Bitmap
import br.com.calnolio.selvetix.hal.terminal.TerminalPrinter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stone.application.StoneStart
import stone.application.enums.EntryMode
import stone.application.enums.ErrorsEnum
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.ReceiptType
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.TransactionObject
import stone.providers.SdkStand
import stone.providers.colours
import stone.repository.transaction.TransactionRepository
import stone.utils.Stone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PosPrintReceiptProviderTest {
    @Before
    fun setUp() {
        SdkStand.start()
        SdkStand.activate()
        TerminalPrinter.printed.clear()
    }

    @After
    fun tearDown() = SdkStand.stop()

    /**
     * Builds a one-instalment chip credit sale of amount "1050" with the given status, bound to
     * the activated user.
     */
    private fun transaction(status: TransactionStatusEnum) = TransactionObject().apply {
        amount = "1050"
        date = "2026-12-13"
        time = "10:20:30"
        typeOfTransaction = TypeOfTransactionEnum.CREDIT
        instalmentTransaction = InstalmentTransactionEnum.ONE_INSTALMENT
        entryMode = EntryMode.CHIP_N_PIN
        cvm = "420300"
        cardHolderNumber = "4111111111111111"
        authorizationCode = "123456"
        acquirerTransactionKey = "ATK1"
        transactionStatus = status
        // first throws unless activation left a user with SdkStand.STONE_CODE; the sale
        // affiliation key is then copied from that same user.
        userModel = Stone.sessionApplication.userModelList.first { it.stoneCode == SdkStand.STONE_CODE }
        saleAffiliationKey = userModel.saleAffiliationKey
    }

    @Test
    fun printsTheReceiptOfAnApprovedTransaction() {
        assertTrue(SdkStand.run(PosPrintReceiptProvider(SdkStand.context, transaction(TransactionStatusEnum.APPROVED), ReceiptType.CLIENT)))
        assertTrue((TerminalPrinter.printed.single() as Bitmap).colours() > 1)
    }

    @Test
    fun reprintsAStoredTransactionById() {
        // The repository comes from the SDK's Koin container, so the stored row is the one the
        // reprint provider looks up; create returns its id.
        val repository = StoneStart.sdkKoinStarter.get().get<TransactionRepository>()
        val id = repository.create(transaction(TransactionStatusEnum.APPROVED))
        val provider = PosReprintReceiptProvider(SdkStand.context, id, ReceiptType.MERCHANT)
        assertTrue(SdkStand.run(provider))
        assertTrue((TerminalPrinter.printed.single() as Bitmap).colours() > 1)
        // After a successful run the reprint also exposes the rendered receipt as a non-empty
        // Base64 string.
        assertTrue(provider.getBase64Image().isNotEmpty())
    }

    @Test
    fun noReceiptForADeclinedOrUnknownTransaction() {
        val declined = PosPrintReceiptProvider(SdkStand.context, transaction(TransactionStatusEnum.DECLINED), ReceiptType.CLIENT)
        assertFalse(SdkStand.run(declined))
        assertEquals(listOf(ErrorsEnum.INVALID_TRANSACTION_STATUS), declined.listOfErrors)

        // Nothing is stored in this test, so id 999 finds no transaction; the errors only need to
        // contain TRANSACTION_NOT_FOUND, not equal it.
        val unknown = PosReprintReceiptProvider(SdkStand.context, 999, ReceiptType.CLIENT)
        assertFalse(SdkStand.run(unknown))
        assertTrue(ErrorsEnum.TRANSACTION_NOT_FOUND in unknown.listOfErrors)
        assertTrue(TerminalPrinter.printed.isEmpty())
    }
}
