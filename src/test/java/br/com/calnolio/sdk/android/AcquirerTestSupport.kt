/*
 * Helpers shared by the SDK tests. startAcquirer sets SdkConfiguration with fixed security keys,
 * starts a local AcquirerServer, points the sandbox transport URLs and the email URL at it, and
 * registers one merchant under code "123456789". await turns an API that answers through a
 * callback into a call that blocks until the answer comes.
 */
package br.com.calnolio.sdk.android

import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.commons.config.domain.model.SecurityKeys
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import stubs.acquirer.AcquirerServer

/** Starts the acquirer replacement and points the sandbox transport settings at it. */
fun startAcquirer(): AcquirerServer {
    // The key values are checked elsewhere: "client-key" starts the activation Authorization
    // header and "qr-auth" is the invoice Authorization header.
    SdkConfiguration.init(installDataContainer(), SecurityKeys("client-key", "salt", "", "owl-key", "qr-auth", "qr-provider"))
    // Each id maps to a path on the server; for example "auth.payment" sets
    // "stone.v1.transport.sandbox.auth.payment" to the base URL plus "auth/payment".
    return AcquirerServer().start().also { server ->
        mapOf("datetime" to "datetime", "activation" to "activation", "auth.payment" to "auth/payment",
            "auth.cancellation" to "auth/cancellation", "auth.capture" to "auth/capture", "invoice" to "invoice/")
            .forEach { (id, path) -> TransportConfigProperties.setProperty("stone.v1.transport.sandbox.$id", server.baseUrl + path) }
        TransportConfigProperties.setProperty("owl.v1.transport.sendgrid", server.baseUrl + "email/")
        // This merchant is the one the activation and invoice tests ask for by its code.
        server.merchants["123456789"] = AcquirerServer.Merchant("123456789", "SAK123", "Padaria Central", "12.345.678/0001-90", "5812", "AK1", "Recife")
    }
}

/** Runs [block] with a callback that ends the wait, and returns what the callback got. */
fun <T> await(block: (done: (T) -> Unit) -> Unit): T {
    // Only the first call releases the wait. A later call still overwrites result but has no
    // effect on a wait that has already returned.
    val latch = CountDownLatch(1)
    var result: T? = null
    block { result = it; latch.countDown() }
    // After 20 seconds without an answer this throws IllegalStateException with "no answer".
    check(latch.await(20, TimeUnit.SECONDS)) { "no answer" }
    // The unchecked cast means a value of the wrong type only fails where the caller uses it.
    @Suppress("UNCHECKED_CAST")
    return result as T
}
