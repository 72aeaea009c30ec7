/*
 * Checks that SendEmailTransactionProvider mails the receipt of an approved sale to the contacts
 * added with addTo, and refuses to send when no contact was added. Each test starts the SDK,
 * activates the merchant and creates an approved chip sale through SdkStand.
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
import stone.repository.remote.email.pombo.email.Contact

@RunWith(RobolectricTestRunner::class)
class SendEmailTransactionProviderTest {
    @Before
    fun setUp() { SdkStand.start(); SdkStand.activate() }

    @After
    fun tearDown() { System.clearProperty("selvetix.terminal.card"); SdkStand.stop() }

    @Test
    fun mailsTheReceiptOfAnApprovedPayment() {
        val provider = SendEmailTransactionProvider(SdkStand.context, SdkStand.approvedPayment())
        provider.addTo(Contact("client@example.org", "Client"))
        assertTrue(SdkStand.run(provider))
        // Exactly one request goes to a path starting with "email/", and its body carries the
        // recipient's address.
        assertTrue(SdkStand.server.received.single { it.path.startsWith("email/") }.body.contains("client@example.org"))
    }

    @Test
    fun noRecipientNoMail() {
        val provider = SendEmailTransactionProvider(SdkStand.context, SdkStand.approvedPayment())
        assertFalse(SdkStand.run(provider))
        // With no addTo, the errors are EMAIL_RECIPIENT_EMPTY followed by EMAIL_MESSAGE_ERROR, in
        // that order.
        assertEquals(listOf(ErrorsEnum.EMAIL_RECIPIENT_EMPTY, ErrorsEnum.EMAIL_MESSAGE_ERROR), provider.listOfErrors)
    }
}
