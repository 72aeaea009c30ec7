/*
 * Checks that PosValidateTransactionByCardProvider, after reading the card, returns the payments
 * made with it: the ids of two approved payments from SdkStand must equal the ids of the
 * provider's transactionObjects. Comparing the ids as sets means neither order nor duplicates
 * affect the result.
 */
package br.com.calnolio.selvetix.providers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.providers.SdkStand

@RunWith(RobolectricTestRunner::class)
class PosValidateTransactionByCardProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun findsThePaymentsMadeWithTheCardRead() {
        val payments = listOf(SdkStand.approvedPayment(), SdkStand.approvedPayment())
        val provider = PosValidateTransactionByCardProvider(SdkStand.context)
        assertTrue(SdkStand.run(provider))
        assertEquals(payments.map { it.idFromBase }.toSet(), provider.transactionObjects.map { it.idFromBase }.toSet())
    }
}
