/*
 * Sends OkHttp requests that carry a service-name header to a host picked from a
 * PHCHostRepository, and retries them on fallback hosts after connection, TLS or timeout failures.
 * intercept strips the header, rewrites the URL to the chosen host's IP and port with its name in
 * the Host header, and lets tryFallback pick the next host after each IOException. The service
 * name, host and first failure reason live in thread-local state that verify also reads. A
 * recorded failure is passed to updateHosts once a later attempt succeeds or the hosts run out.
 */
package br.com.calnolio.selvetix.phc.client.utils

import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.error.NoMoreHostsException
import br.com.calnolio.selvetix.phc.client.repository.PHCHostRepository

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.apache.http.conn.ssl.StrictHostnameVerifier
import org.slf4j.LoggerFactory

internal class PHCAdapterOkHttp(repositoryPHC: PHCHostRepository? = null) : Interceptor,
    HostnameVerifier {
    /**
     * Set by the constructor argument or by wiredWith; intercept before either throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repositoryPHC: PHCHostRepository

    // Per-request state is kept per thread: OkHttp runs a call's interceptors and its TLS handshake
    // on the calling thread, so requests running at the same time keep their own host and error.
    private val serviceNames = ThreadLocal<String?>()
    private val hosts = ThreadLocal<ServiceHost?>()
    private val errors = ThreadLocal<RequestReasonEnum?>()

    private var serviceName: String?
        get() = serviceNames.get()
        set(value) = serviceNames.set(value)
    private var host: ServiceHost?
        get() = hosts.get()
        set(value) = hosts.set(value)
    private var error: RequestReasonEnum?
        get() = errors.get()
        set(value) = errors.set(value)


    companion object {
        // Its value is the service name looked up in the repository; the header is removed before
        // the request is sent.
        const val PHC_DUMMY_HEADER = "PHC-ServiceName"
        private const val HOST_HEADER = "Host"
        private val logger = LoggerFactory.getLogger("PHCAdapterOkHttp")

        private val strictVerifier = StrictHostnameVerifier();

        // Builds an adapter wired to the repository and registers it on the builder in one call.
        fun attach(builder: OkHttpClient.Builder, repositoryPHC: PHCHostRepository): OkHttpClient.Builder {
            return PHCAdapterOkHttp(repositoryPHC).attachTo(builder);
        }
    }

    init {
        repositoryPHC?.let { it ->
            wiredWith(it);
        }
    }

    /**
     * The same instance must be both verifier and interceptor, because verify reads the host that
     * intercept chose on this thread.
     */
    fun attachTo(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.hostnameVerifier(this)
        builder.addInterceptor(this)
        return builder;
    }

    fun wiredWith(repository: PHCHostRepository): PHCHostRepository {
        this.repositoryPHC = repository;
        return repository;
    }

    /**
     * Checks the certificate against the host name currently chosen for the service, not the IP
     * the connection uses; with no host chosen it checks the host name the connection was made to.
     */
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // For example, after intercept picks a host with an IP and the name "svc", the
        // connection's hostname is the IP, but the certificate must match "svc".
        val expectedHost =
            if (host != null)
                host!!.name
            else
                hostname
        return strictVerifier.verify(expectedHost, session)
    }

    /**
     * Per-request state is reset first, so this thread does not carry a host or error over from
     * its previous request.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        logger.trace("intercept(chain = {})", chain)
        serviceName = null
        host = null
        error = null
        var req = chain.request();

        req = tryPriority(chain, req)
        // Each pass sends to the current host; on IOException tryFallback either sets the next
        // host, sets null to end the loop, or throws.
        while (host != null) {
            req = newRequest(chain, req, host!!)

            try {
                var response = chain.proceed(req)
                // A set error means an earlier attempt on this request failed before this one
                // succeeded.
                if (error != null) {
                    if (!isErrorReporting(req)) {
                        logger.debug("trying to updateHosts because there is an error to report")
                        repositoryPHC.updateHosts(error)
                    } else {
                        logger.error("unable to report error because error-to-be-reported was raised while reporting an error")
                    }
                }
                logger.trace("intercept = {}", response)
                return response
            } catch (e: java.io.IOException) {
                logger.error("chain.proceed(request) threw ", e)
                tryFallback(chain, e)
            }
        }

        // Reached when no host was chosen: req is the original request with the header stripped,
        // or the last rewritten request if fallbackHost returned null.
        var response = chain.proceed(req)
        logger.trace("intercept = {}", response)
        return response
    }

    /**
     * An error report is recognised by its service name plus a requestReason query parameter
     * naming either failure reason, so a failing report does not trigger another report.
     */
    private fun isErrorReporting(request: Request): Boolean {
        val requestReason = request.url.queryParameter("requestReason")
        return (serviceName == "tms-poihostcommunication") && (requestReason == RequestReasonEnum.COMMUNICATION_FAILURE.toString() || requestReason == RequestReasonEnum.CONNECTION_FAILURE.toString())
    }

    /**
     * Only the first failure of a request is kept. Any other exception is rethrown and leaves
     * intercept, so no further host is tried.
     */
    @Throws(java.lang.Exception::class)
    private fun mapError(exception: java.lang.Exception) {
        when (exception) {
            is ConnectException, is SSLException -> if (error == null) error =
                RequestReasonEnum.CONNECTION_FAILURE

            is SocketTimeoutException -> if (error == null) error =
                RequestReasonEnum.COMMUNICATION_FAILURE

            else -> {
                throw exception
            }
        }
    }

    /**
     * The URL is built from the chain's original request, so scheme, path and query are kept, and
     * only host and port change.
     */
    private fun newRequest(chain: Interceptor.Chain, req: Request, host: ServiceHost): Request {
        var httpUrl =
            chain.request().url.newBuilder().host(host.ip).port(host.port).build()

        return req.newBuilder().url(httpUrl).header(HOST_HEADER, host.name).build()
    }

    private fun tryPriority(chain: Interceptor.Chain, request: Request): Request {
        logger.trace("tryPriority(chain = {}, request = {})", chain, request)
        var req = request

        this.serviceName = req.header(PHC_DUMMY_HEADER)
        if (this.serviceName != null) {
            if (host == null) {
                logger.debug("serviceName is {}, using priority address", this.serviceName)

                host = repositoryPHC.priorityHost(this.serviceName!!)
                // A host with a blank name takes the original URL host, which then goes into the
                // Host header and the certificate check.
                if (host?.name.isNullOrEmpty() && host != null) {
                    host!!.name = chain.request().url.host
                }

                logger.debug("using priorityHost = {}", host);
            } else {
                logger.info("ServiceHost is not present for {}", this.serviceName)
            }

            // Stripped so the marker header never reaches the server.
            req = req.newBuilder().removeHeader(PHC_DUMMY_HEADER).build();

            logger.trace("tryPriority = {}", req)
        } else {
            logger.debug("No ServiceName detected for request")

            logger.trace("tryPriority = {}", req)
        }

        return req
    }

    private fun tryFallback(chain: Interceptor.Chain, exception: java.lang.Exception) {
        logger.trace("tryFallback(chain = {}, exception = {})", chain, exception)
        mapError(exception)

        try {
            if (serviceName != null) {
                logger.debug("serviceName is {}, using fallback address", serviceName)

                // The repository signals exhaustion by throwing NoMoreHostsException; a null
                // return ends the retry loop instead.
                host = repositoryPHC.fallbackHost(serviceName!!)
                if (host != null) {
                    // Unlike the priority host, a fallback host's name is always replaced with the
                    // original URL host.
                    host!!.name = chain.request().url.host
                }

                logger.debug("using fallbacHost = {}", host)
            }
        } catch (e: NoMoreHostsException) {
            if (error != null) {
                // The reporting service itself cannot be refreshed through updateHosts once its
                // own hosts are gone.
                if (serviceName != "tms-poihostcommunication") {
                    logger.debug("trying to updateHosts because we run out of {} address", serviceName)
                    repositoryPHC.updateHosts(error)
                } else {
                    logger.error(
                        "unable to report error because we just run out of address from {} and there is nowhere to report to",
                        "tms-poihostcommunication"
                    )
                }
            }
            // The network exception is rethrown, not NoMoreHostsException, so callers see the
            // failure that ended the last attempt.
            throw exception
        }

        logger.trace("tryFallback")
    }
}
