/*
 * Probes a PIX sale through PosSondaPixProvider and checks that its stored invoice is updated. The
 * provider is a single object shared by the whole process, so both cases run in one test, in a
 * fixed order. First, an unknown key must fail with TRANSACTION_NOT_FOUND. Then a PIX sale is
 * paid, its stored status is rewritten to WITH_ERROR, and a probe by its initiator key must
 * succeed and fetch its invoice. results collects the callback outcomes and is cleared between the
 * two probes.
 */
package stone.providers

import android.os.Looper
import org.junit.After
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stone.application.StoneStart
import stone.application.enums.ErrorsEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.application.interfaces.StoneCallbackInterface
import stone.database.transaction.TransactionDAO
import stone.repository.transaction.TransactionRepository

@RunWith(RobolectricTestRunner::class)
class PosSondaPixProviderTest {
    private val results = mutableListOf<String>()
    private val callback = object : StoneCallbackInterface {
        override fun onSuccess() { results += "success" }
        override fun onError() { results += "error" }
    }

    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    /**
     * Polls the main looper for at most 10 seconds, stopping as soon as a callback has landed in
     * results.
     */
    private fun await() {
        val end = System.currentTimeMillis() + 10000
        while (results.isEmpty() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /** One test: the provider is a process-wide object bound to the data container it first meets. */
    @Test
    fun probesAPendingPixPaymentAndUpdatesItsInvoiceButNotAnUnknownOne() {
        // For an unknown key the error callback has already run when initializeSync returns, so no
        // wait is needed before the assertion.
        PosSondaPixProvider.initializeSync("no-such-key", callback)
        assertEquals(listOf("error"), results)
        assertTrue(ErrorsEnum.TRANSACTION_NOT_FOUND in PosSondaPixProvider.errorsEnum)
        results.clear()

        // A PIX sale whose outcome the app did not keep: stored as pending.
        val (provider, transaction) = SdkStand.pay("chip", type = TypeOfTransactionEnum.PIX)
        // The background thread pays the order the acquirer creates for this sale; without it the
        // PIX sale would not end approved.
        SdkStand.payOrderWhenCreated()
        SdkStand.run(provider)
        // If the sale is not approved, the provider's errors become the assertion message.
        assertEquals(provider.listOfErrors.toString(), TransactionStatusEnum.APPROVED, transaction.transactionStatus)
        val stored = TransactionDAO(SdkStand.context).findTransactionWithId(transaction.idFromBase)!!
        // Rewriting the stored status to WITH_ERROR turns the approved sale into one whose outcome
        // is unknown, the case the probe handles.
        StoneStart.sdkKoinStarter.get().get<TransactionRepository>().update(stored.apply { transactionStatus = TransactionStatusEnum.WITH_ERROR })
        // Counts the requests made so far, so that the check after the probe looks only at
        // requests the probe made.
        val probes = SdkStand.server.received.size

        PosSondaPixProvider.initializeSync(transaction.initiatorTransactionKey, callback)
        // Unlike the unknown key, this probe reports after background work, so the test waits for
        // it.
        await()
        assertEquals(listOf("success"), results)
        // The probe must fetch the invoice under the sale's acquirer key, at the path "invoice/"
        // followed by that key.
        assertTrue(SdkStand.server.received.drop(probes).any { it.path == "invoice/${transaction.acquirerTransactionKey}" })
        // The invoice keeps the payment that the probed receipt reports.
        assertNotNull(SdkConfiguration.dataContainerApiProvider.transactionApi
            .getPendingInstantPaymentTransaction(transaction.initiatorTransactionKey)!!.approvedAt)
    }
}
