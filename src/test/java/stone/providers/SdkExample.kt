package stone.providers

import android.content.Context
import br.com.calnolio.selvetix.providers.PosPrintReceiptProvider
import br.com.calnolio.selvetix.providers.PosTransactionProvider
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.StoneStart
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.ReceiptType
import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.TransactionObject
import stone.utils.RequestAsyncTaskAbstract
import stone.utils.Stone
import stone.utils.keys.StoneKeyType

/**
 * The README's example: an app's calls to the SDK, run on the stand-ins
 * (`mvn -B -q test -Dtest=SdkExample`). Each step prints its result.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @After
    fun tearDown() = SdkStand.stop()

    @Test
    fun example() {
        // No Koin or activation here; init and the activation step below do that work.
        val context: Context = SdkStand.standIns()
        // Picks the card the terminal reads for the sale below.
        System.setProperty("selvetix.terminal.card", "chip")

        // 1. Start the SDK with the app's keys; it answers the merchants already activated.
        val keys = mapOf(
            StoneKeyType.HMAC_KEY to "client-key", StoneKeyType.HMAC_SALT to "salt", StoneKeyType.OWL_EMAIL_KEY to "owl-key",
            StoneKeyType.QRCODE_AUTHORIZATION to "qr-auth", StoneKeyType.QRCODE_PROVIDERID to "qr-provider"
        )
        // init answers null when no merchant is saved, which prints as null.
        println("init: merchants ${StoneStart.init(context, keys)?.map { it.stoneCode }}")
        Stone.setAppName("Example")

        // 2. Activate a merchant code.
        val activation = ActiveApplicationProvider(context)
        call("activate", activation) { activation.activate("123456789") }
        // first throws if activation did not add this code to the session.
        val merchant = Stone.sessionApplication.userModelList.first { it.stoneCode == "123456789" }

        // 3. Pay R$ 10,50 by credit card.
        val sale = TransactionObject().apply {
            // The amount is in cents as a string: "1050" is R$ 10,50.
            amount = "1050"
            typeOfTransaction = TypeOfTransactionEnum.CREDIT
            instalmentTransaction = InstalmentTransactionEnum.ONE_INSTALMENT
        }
        call("pay", PosTransactionProvider(context, sale, merchant))
        // The provider fills these fields on the sale object itself.
        println("  ${sale.transactionStatus}, authorization ${sale.authorizationCode}, ${sale.cardBrandName} ${sale.cardHolderNumber}")

        // 4. Print the client's receipt.
        call("print receipt", PosPrintReceiptProvider(context, sale, ReceiptType.CLIENT))

        // 5. Cancel the sale.
        val cancellation = CancellationProvider(context, sale)
        // The same sale object is cancelled, so its status below reflects the cancellation.
        call("cancel", cancellation)
        println("  ${sale.transactionStatus}: ${cancellation.messageFromAuthorize}")
    }

    /** Runs a provider as an app does, with a callback, and prints how it ended. */
    private fun call(step: String, provider: RequestAsyncTaskAbstract, start: () -> Unit = { provider.execute() }) {
        // By default the provider is started with execute(); activation passes its own start
        // instead.
        val ok = SdkStand.run(provider, start)
        println("$step: ${if (ok) "success" else "error ${provider.listOfErrors}"}")
    }
}
