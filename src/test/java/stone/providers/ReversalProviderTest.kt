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
import stone.repository.transaction.TransactionRepository

@RunWith(RobolectricTestRunner::class)
class ReversalProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun reversesATransactionLeftWithAnError() {
        // Authorized by the acquirer, then an error on the device: its outcome is unknown.
        val payment = SdkStand.approvedPayment().apply { transactionStatus = TransactionStatusEnum.WITH_ERROR }
        StoneStart.sdkKoinStarter.get().get<TransactionRepository>().update(payment)

        assertTrue(SdkStand.run(ReversalProvider(SdkStand.context)))
        assertEquals(TransactionStatusEnum.REVERSED, TransactionDAO(SdkStand.context).findTransactionWithId(payment.idFromBase)!!.transactionStatus)
        assertEquals("CANCELLED", SdkStand.server.authorizations.getValue(payment.acquirerTransactionKey).status)
    }

    @Test
    fun aTransactionTheAcquirerNeverSawIsReversedAfterTenTries() {
        val payment = SdkStand.approvedPayment().apply { transactionStatus = TransactionStatusEnum.WITH_ERROR }
        StoneStart.sdkKoinStarter.get().get<TransactionRepository>().update(payment)
        SdkStand.server.authorizations.clear()
        fun status() = TransactionDAO(SdkStand.context).findTransactionWithId(payment.idFromBase)!!.transactionStatus

        repeat(10) { assertTrue(SdkStand.run(ReversalProvider(SdkStand.context))) }
        assertEquals(TransactionStatusEnum.WITH_ERROR, status())
        assertTrue(SdkStand.run(ReversalProvider(SdkStand.context)))
        assertEquals(TransactionStatusEnum.REVERSED, status())
    }
}
