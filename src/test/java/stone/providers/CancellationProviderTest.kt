/*
 * Tests `CancellationProvider` against the `SdkStand` environment, which is started and activated
 * before each test and stopped after it. Each cancellation is run through `SdkStand.run`, and the
 * test then checks the provider's outcome, the local transaction record in `TransactionDAO` and
 * the status in the stand's server. Further checks cover a repeated cancellation, a cancellation
 * of another payment, a filtered query, and a transaction the server does not know.
 */
package stone.providers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.enums.ErrorsEnum
import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject

@RunWith(RobolectricTestRunner::class)
class CancellationProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun cancelsAnApprovedPayment() {
        val payment = SdkStand.approvedPayment()
        val provider = CancellationProvider(SdkStand.context, payment)
        // `run` reports whether the cancellation succeeded, and the provider keeps the
        // authorizer's message.
        assertTrue(SdkStand.run(provider))
        assertEquals("Cancelamento aprovado.", provider.messageFromAuthorize)
        // The record is read back from the database by `idFromBase`, so the test checks the stored
        // status and not the object it passed in.
        assertEquals(TransactionStatusEnum.CANCELLED, TransactionDAO(SdkStand.context).findTransactionWithId(payment.idFromBase)!!.transactionStatus)
        assertEquals("CANCELLED", SdkStand.server.authorizations.getValue(payment.acquirerTransactionKey).status)

        // Cancelled already: nothing is sent again.
        val again = CancellationProvider(SdkStand.context, TransactionDAO(SdkStand.context).findTransactionWithId(payment.idFromBase)!!)
        // The stored record is already `CANCELLED`, so the run fails with exactly one error,
        // `INVALID_TRANSACTION_STATUS`.
        assertFalse(SdkStand.run(again))
        assertEquals(listOf(ErrorsEnum.INVALID_TRANSACTION_STATUS), again.listOfErrors)

        // A later cancellation of another payment leaves the first one's cancellation in place.
        assertTrue(SdkStand.run(CancellationProvider(SdkStand.context, SdkStand.approvedPayment())))
        assertNotNull(TransactionDAO(SdkStand.context).findTransactionWithId(payment.idFromBase)!!.cancellationDate)

        // A filter key the query does not know leaves the other filters in force.
        val filters = mapOf("atk" to payment.acquirerTransactionKey, "tip" to "0")
        // Only the first payment may match, so the `atk` filter must still apply alongside the
        // `tip` key.
        assertEquals(listOf(payment.idFromBase), TransactionDAO(SdkStand.context).findTransactionByFilter(filters).map { it.idFromBase })
    }

    @Test
    fun anUnknownTransactionIsNotCancelled() {
        // The object has only an acquirer key. The run fails with exactly one error,
        // `TRANSACTION_NOT_FOUND`.
        val provider = CancellationProvider(SdkStand.context, TransactionObject().apply { acquirerTransactionKey = "nope" })
        assertFalse(SdkStand.run(provider))
        assertEquals(listOf(ErrorsEnum.TRANSACTION_NOT_FOUND), provider.listOfErrors)
    }
}
