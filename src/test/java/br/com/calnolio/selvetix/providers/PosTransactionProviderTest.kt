/*
 * Runs payments through SdkStand.pay and SdkStand.run, then checks three things: the transaction
 * object, the row stored by TransactionDAO, and what SdkStand.server received. pay returns a
 * provider together with the transaction it fills, so a test may change the transaction, such as
 * its instalment plan, before run. The cases cover chip and stripe sales in instalments, PIX
 * orders that the server pays or lets expire, a refusal when the server knows no merchant, and a
 * missing session or app name stopping the sale before any authorization. tearDown clears the
 * selvetix.terminal.card property so that a card chosen in one test does not carry into the next.
 */
package br.com.calnolio.selvetix.providers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.enums.EntryMode
import stone.application.enums.ErrorsEnum
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject
import stone.providers.SdkStand
import stone.utils.Stone

@RunWith(RobolectricTestRunner::class)
class PosTransactionProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun chipAndStripeSalesInInstalmentsAreApprovedAndStored() {
        // Each triple holds the card to read, the entry mode expected from it and the instalment
        // plan to set.
        for ((card, entryMode, instalments) in listOf(
            Triple("chip", EntryMode.CHIP_N_PIN, InstalmentTransactionEnum.THREE_INSTALMENT_NO_INTEREST),
            Triple("stripe", EntryMode.MAGNETIC_STRIPE, InstalmentTransactionEnum.SIX_INSTALMENT_WITH_INTEREST)
        )) {
            val (provider, transaction) = SdkStand.pay(card)
            // The plan is set after pay but before run, so both the authorization request and the
            // stored row carry it.
            transaction.instalmentTransaction = instalments
            assertTrue(card, SdkStand.run(provider))
            assertEquals(TransactionStatusEnum.APPROVED, transaction.transactionStatus)
            assertEquals(entryMode, transaction.entryMode)
            // Reading the row back by idFromBase shows that the database, not only the object in
            // memory, holds the approved status and the acquirer key.
            val stored = TransactionDAO(SdkStand.context).findTransactionWithId(transaction.idFromBase)!!
            assertEquals(TransactionStatusEnum.APPROVED to transaction.acquirerTransactionKey, stored.transactionStatus to stored.acquirerTransactionKey)
            assertEquals(instalments, stored.instalmentTransaction)
        }
        // Two sales produce exactly two authorizations, one per sale.
        assertEquals(2, SdkStand.server.authorizations.size)
        // Each authorization request carries its sale's instalments: merchant-financed without interest, the issuer's with.
        assertEquals(listOf("MCHT 3", "ISSR 6"), SdkStand.server.received.filter { it.path == "auth/payment" }.map {
            // The regex pulls the instalment type and payment count from each request body, so
            // "<InstlmtTp>MCHT</InstlmtTp><TtlNbOfPmts>3<" gives "MCHT 3"; the !! fails the test
            // if a body lacks them.
            Regex("<InstlmtTp>(\\w+)</InstlmtTp><TtlNbOfPmts>(\\d+)<").find(it.body)!!.destructured.let { (type, count) -> "$type $count" }
        })
    }

    @Test
    fun aPixPaymentOrderIsPaidAndStoredAnExpiredOneDeclined() {
        val (provider, transaction) = SdkStand.pay("chip", type = TypeOfTransactionEnum.PIX)
        // This is called before run so the server settles the order once the provider creates it;
        // with no argument the order ends up PAID, as the check on server.orders shows.
        SdkStand.payOrderWhenCreated()
        assertTrue(SdkStand.run(provider))
        assertEquals(TransactionStatusEnum.APPROVED, transaction.transactionStatus)
        // The server's orders are keyed by the acquirer transaction key that the provider stored
        // on the transaction.
        assertEquals("PAID", SdkStand.server.orders.getValue(transaction.acquirerTransactionKey).get("status").asString)
        assertEquals(TransactionStatusEnum.APPROVED, TransactionDAO(SdkStand.context).findTransactionWithId(transaction.idFromBase)!!.transactionStatus)

        val (expiring, expired) = SdkStand.pay("chip", type = TypeOfTransactionEnum.PIX)
        // An EXPIRED order makes the run fail, the transaction DECLINED and QRCODE_EXPIRED appear
        // among the errors.
        SdkStand.payOrderWhenCreated("EXPIRED")
        assertFalse(SdkStand.run(expiring))
        assertEquals(TransactionStatusEnum.DECLINED, expired.transactionStatus)
        assertTrue(ErrorsEnum.QRCODE_EXPIRED in expiring.listOfErrors)
        // The SDK is free for the next sale.
        assertTrue(SdkStand.run(SdkStand.pay("chip").first))
    }

    @Test
    fun aPaymentTheAcquirerRefusesIsRejected() {
        // With no merchants known, the server refuses the authorization.
        SdkStand.server.merchants.clear()
        val (provider, transaction) = SdkStand.pay("chip")
        // The flow ends normally (the callback's success); the status carries the refusal.
        SdkStand.run(provider)
        assertEquals(TransactionStatusEnum.REJECTED, transaction.transactionStatus)
        assertEquals(listOf(ErrorsEnum.ACCEPTOR_REJECTION), provider.listOfErrors)
    }

    @Test
    fun noActiveApplicationOrAppNameNoPayment() {
        val user = Stone.sessionApplication.userModelList.first()
        // Once the session is gone there is no user list, so the user is saved first and passed to
        // pay explicitly.
        Stone.sessionApplication = null
        val (noSession, _) = SdkStand.pay("chip", user = user)
        assertFalse(SdkStand.run(noSession))
        assertTrue(ErrorsEnum.NO_ACTIVE_APPLICATION in noSession.listOfErrors)

        // A fresh session holding the same user restores the application, which leaves only the
        // missing app name to stop the second sale.
        Stone.sessionApplication = stone.application.SessionApplication().apply { userModelList += user }
        Stone.setAppName(null)
        val (provider, transaction) = SdkStand.pay("chip")
        assertFalse(SdkStand.run(provider))
        assertTrue(ErrorsEnum.APPNAME_NOT_SET in provider.listOfErrors)
        assertEquals(TransactionStatusEnum.WITH_ERROR, transaction.transactionStatus)
        // Neither failed sale sent an authorization to the server.
        assertTrue(SdkStand.server.authorizations.isEmpty())
    }
}
