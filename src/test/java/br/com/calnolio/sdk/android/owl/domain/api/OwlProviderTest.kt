/*
 * Plain JUnit tests, without Robolectric, of OwlProvider sending a receipt e-mail request to the
 * local server. OwlProvider keeps one API key per shipping type, so each test sets the key it
 * needs before sending.
 */
package br.com.calnolio.sdk.android.owl.domain.api

import br.com.calnolio.sdk.android.owl.domain.model.ReceiptData
import br.com.calnolio.sdk.android.owl.domain.model.ReceiptType
import br.com.calnolio.sdk.android.owl.domain.model.ShippingConfig
import br.com.calnolio.sdk.android.owl.domain.model.ShippingType
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.acquirer.AcquirerServer

class OwlProviderTest {
    /**
     * Points the e-mail transport at this test's server before any receipt is sent.
     */
    private val server = AcquirerServer().start().also {
        TransportConfigProperties.setProperty("owl.v1.transport.sendgrid", it.baseUrl + "email/")
    }
    private val config = ShippingConfig(ShippingType.SENDGRID_HTML, "noreply@sender.example", listOf("ana@example.com"))
    /**
     * The amounts are given as "1234.5"; the request body must show them in the form checked
     * below.
     */
    private val receipt = ReceiptData(
        "Padaria Central", "PE", "Recife", "01/02/2026", "10:00", "CREDITO", "1234.5", "VISA", "11111111",
        "12345678000190", "CNPJ", "SN42", "6.3.3", "ANA SILVA", "123456", "A VISTA", "1234.5", "R$", null, null,
        ReceiptType.CLIENT, "ATK1", "VISA CREDITO", "", false, null, null, null
    )

    @After
    fun stop() = server.stop()

    @Test
    fun receiptIsPostedWithTheBearerKeyAndPtBrAmounts() {
        OwlProvider.setApiKey(ShippingType.SENDGRID_HTML, "owl-key")
        // The check that follows assumes the request has already reached the server when
        // sendReceipt returns.
        OwlProvider.sendReceipt(config, receipt)

        val sent = server.received.single()
        // The base path "email/" followed by the path OwlProvider sends to.
        assertEquals("email/v3/mail/send", sent.path)
        assertEquals("Bearer owl-key", sent.headers.getValue("Authorization"))
        // "1234.5" must become "1.234,50": a dot between thousands, a comma before the decimals
        // and two decimal places.
        assertTrue(sent.body.contains("\"transaction_value\":\"1.234,50\"") && sent.body.contains("ana@example.com"))
    }

    @Test
    fun anEmptyKeyIsRefusedBeforeSending() {
        // An empty key must be refused before any request goes out.
        OwlProvider.setApiKey(ShippingType.SENDGRID_HTML, "")

        assertThrows(IllegalStateException::class.java) { OwlProvider.sendReceipt(config, receipt) }
        // The server must have received nothing.
        assertTrue(server.received.isEmpty())
    }
}
