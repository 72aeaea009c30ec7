/*
 * Tests `PHCAdapterOkHttp` with a fake host repository that maps each service to loopback ports
 * and records which services asked for a fallback host. An interceptor stands in for the network
 * and decides by port whether a request succeeds. The first test runs a second service's request
 * on another thread while the first is failing over, and checks that each request keeps its own
 * service. The second test checks hostname verification against a proxied `SSLSession`.
 */
package br.com.calnolio.selvetix.phc.client.utils

import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.TerminalIdentifier
import br.com.calnolio.selvetix.phc.client.repository.PHCHostRepository
import java.lang.reflect.Proxy
import java.net.ConnectException
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PHCAdapterOkHttpTest {
    /**
     * `fallbackHost` appends to this list on every call. An entry appears only for a service whose
     * priority host failed.
     */
    private val fallbacksAskedFor = mutableListOf<String>()

    /** Service "a" is served on ports 1001 (priority) and 2001 (fallback), any other on 1002 and 2002. */
    private val repository = object : PHCHostRepository {
        fun port(serviceName: String, base: Int) = base + if (serviceName == "a") 1 else 2
        override fun configure(terminalIdentifier: TerminalIdentifier, env: EnvironmentEnum) = Unit
        override fun priorityHost(serviceName: String) = ServiceHost("", "127.0.0.1", port(serviceName, 1000))
        override fun fallbackHost(serviceName: String) =
            ServiceHost("", "127.0.0.1", port(serviceName, 2000)).also { fallbacksAskedFor += serviceName }
        override fun updateHosts(reason: RequestReasonEnum?) = Unit
    }

    @Test
    fun aRequestKeepsItsServiceWhileAnotherRunsAlongside() {
        lateinit var other: Thread
        // Port 1001 stands for service a's priority host. Reaching it starts `other`, waits for it
        // to finish and then refuses the connection. Every other port gets an empty 200 reply.
        val client = PHCAdapterOkHttp.attach(OkHttpClient.Builder(), repository).addInterceptor { chain ->
            val request = chain.request()
            // While service a's priority host is being tried, a request for service b runs whole.
            if (request.url.port == 1001) { other.start(); other.join(); throw ConnectException("refused") }
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }.build()
        // The service is named only in the dummy header. The call returns the port of the request
        // that reached the interceptor, which shows the host the adapter chose.
        fun call(service: String) = client.newCall(
            Request.Builder().url("http://phc.test/").header(PHCAdapterOkHttp.PHC_DUMMY_HEADER, service).build()
        ).execute().use { it.request.url.port }
        // `other` is `lateinit` because the interceptor refers to it before it is assigned, and it
        // is set before the first call.
        other = Thread { call("b") }

        // Service a ends on its fallback port 2001. The list holding only "a" shows that b's
        // concurrent request succeeded on its own priority host, 1002, without falling back.
        assertEquals(2001, call("a"))
        assertEquals(listOf("a"), fallbacksAskedFor)
    }

    @Test
    fun withNoServiceHostTheCertificateIsCheckedAgainstTheHostContacted() {
        // The certificate is read from the `localhost.pem` test resource.
        val certificate = javaClass.getResourceAsStream("localhost.pem")!!.use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
        // The proxy answers `getPeerCertificates` with that certificate and returns null for every
        // other method, which is enough for `verify`.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, method, _ ->
            if (method.name == "getPeerCertificates") arrayOf(certificate) else null
        } as SSLSession

        // No request named a service here, so the certificate must be accepted for the host that
        // was contacted, `localhost`.
        assertTrue(PHCAdapterOkHttp(repository).verify("localhost", session))
    }
}
