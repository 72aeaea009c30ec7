/*
 * Runs ActivationApi against the local acquirer server. A successful activation must return the
 * merchant that was asked for, and a confirmation request must follow it. An unknown code must
 * come back as a Result.Error.
 */
package br.com.calnolio.sdk.android.activation.domain.model.api

import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import br.com.calnolio.sdk.android.activation.domain.model.api.request.PinPadInfo
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Result
import br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentificationType
import br.com.calnolio.sdk.android.await
import br.com.calnolio.sdk.android.startAcquirer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationApiTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which stop
     * closes afterwards.
     */
    private val server = startAcquirer()

    /**
     * An Activation carrying the given code and fixed pin pad data.
     */
    private fun activation(code: String) = object : Activation {
        override val stoneCode = code
        override val pinPadInfo = object : PinPadInfo {
            override val manufacturer = "ACME"
            override val model = "P2"
            override val serialNumber = "SN42"
        }
    }

    @After
    fun stop() = server.stop()

    @Test
    fun activationReturnsTheMerchantAskedAboutAndConfirmsIt() {
        // The error callback rethrows, so a transport failure is not turned into a Result.
        val result = await<Result> { done -> ActivationApi.get().activate(activation("123456789"), done) { throw it } }

        // The cast fails the test if activation answered with an error.
        val merchant = (result as Result.Success).merchant
        assertEquals("SAK123", merchant.merchantId)
        assertEquals("123456789", merchant.terminalId)
        assertEquals("Padaria Central", merchant.name)
        assertEquals(TaxIdentificationType.CNPJ, merchant.taxIdentification.type)
        assertEquals(listOf("VISA"), merchant.availableBrands.map { it.description })
        // the confirmation goes out after the answer: date-time, activation, date-time, confirmation
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 seconds until two activation requests have arrived, since
        // the confirmation is sent after the answer.
        while (server.received.count { it.path == "activation" } < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The destructuring fails if fewer than two activation requests were received.
        val (request, confirmation) = server.received.filter { it.path == "activation" }
        assertTrue(confirmation.body.contains("<Evt>") && confirmation.body.contains("<Id>SAK123</Id>"))
        // The request is signed in HmacUtil's format, which begins with the client key and a
        // colon.
        assertTrue(request.headers.getValue("Authorization").startsWith("client-key:"))
    }

    @Test
    fun unknownStoneCodeIsRejected() {
        val result = await<Result> { done -> ActivationApi.get().activate(activation("999999999"), done) { throw it } }

        // The error carries both a code and a message naming the code that was asked for.
        assertEquals(Result.Error("UNKNOWN_MERCHANT", "Merchant 999999999 not found"), result)
    }
}
