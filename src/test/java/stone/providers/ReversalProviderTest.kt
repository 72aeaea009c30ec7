/*
 * Runs ReversalProvider over stored sales whose status is WITH_ERROR. setUp starts the SDK and
 * activates the merchant. The test creates two approved sales, marks both WITH_ERROR and makes the
 * server forget the second. It then counts how many runs of the provider each one needs before it
 * is stored as REVERSED.
 */
package stone.providers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.StoneStart
import stone.application.enums.TransactionStatusEnum
import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject
import stone.repository.transaction.TransactionRepository

@RunWith(RobolectricTestRunner::class)
class ReversalProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun reversesATransactionLeftWithAnErrorAndOneTheAcquirerNeverSawAfterTenTries() {
        // Authorized by the acquirer, then an error on the device: their outcome is unknown.
        val repository = StoneStart.sdkKoinStarter.get().get<TransactionRepository>()
        // Both sales are approved chip sales; only their stored status is changed to WITH_ERROR,
        // through the repository on the next line.
        val (payment, unknown) = List(2) { SdkStand.approvedPayment().apply { transactionStatus = TransactionStatusEnum.WITH_ERROR } }
        listOf(payment, unknown).forEach(repository::update)
        // Removing the authorization means the server no longer knows the second sale, while the
        // first remains cancellable.
        SdkStand.server.authorizations.remove(unknown.acquirerTransactionKey)
        fun status(transaction: TransactionObject) = TransactionDAO(SdkStand.context).findTransactionWithId(transaction.idFromBase)!!.transactionStatus

        // The first run reverses the known sale at once and reports success even though the second
        // sale is still pending.
        assertTrue(SdkStand.run(ReversalProvider(SdkStand.context)))
        assertEquals(TransactionStatusEnum.REVERSED, status(payment))
        assertEquals("CANCELLED", SdkStand.server.authorizations.getValue(payment.acquirerTransactionKey).status)
        // The acquirer does not know the other one: it stays pending until its tenth try has been made.
        repeat(9) { assertTrue(SdkStand.run(ReversalProvider(SdkStand.context))) }
        assertEquals(TransactionStatusEnum.WITH_ERROR, status(unknown))
        // The eleventh run is the one that stores the unknown sale as REVERSED.
        assertTrue(SdkStand.run(ReversalProvider(SdkStand.context)))
        assertEquals(TransactionStatusEnum.REVERSED, status(unknown))
    }
}
