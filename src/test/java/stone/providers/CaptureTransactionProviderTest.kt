/*
 * Checks that CaptureTransactionProvider captures an authorized but uncaptured sale exactly once.
 * setUp starts the SDK and activates the merchant. tearDown clears the card system property that
 * SdkStand.pay sets, then stops Koin.
 */
package stone.providers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.enums.ErrorsEnum
import stone.database.transaction.TransactionDAO

@RunWith(RobolectricTestRunner::class)
class CaptureTransactionProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun capturesOnceAndRefusesASecondCapture() {
        // delayCapture sets isCapture to false before the sale runs, so the acquirer approves it
        // without capturing it.
        val payment = SdkStand.approvedPayment(delayCapture = true)
        assertFalse(payment.isCapture)
        assertTrue(SdkStand.run(CaptureTransactionProvider(SdkStand.context, payment)))
        // The server keeps each authorization under its acquirerTransactionKey, and a capture
        // moves its status to "CAPTURED".
        assertEquals("CAPTURED", SdkStand.server.authorizations.getValue(payment.acquirerTransactionKey).status)
        val stored = TransactionDAO(SdkStand.context).findTransactionWithId(payment.idFromBase)!!
        assertTrue(stored.isCapture)

        // The stored copy now has isCapture true, and capturing it again fails with
        // INVALID_TRANSACTION alone.
        val again = CaptureTransactionProvider(SdkStand.context, stored)
        assertFalse(SdkStand.run(again))
        assertEquals(listOf(ErrorsEnum.INVALID_TRANSACTION), again.listOfErrors)
    }
}
