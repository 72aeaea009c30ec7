/*
 * Builds the invoice feature's objects as process-wide singletons, each created on first access
 * through Kotlin's default synchronized lazy. One Gson with a Date adapter is shared by the
 * payment order repositories. Four Http clients each get their own ConnectionManager for the
 * INVOICE endpoint with a JSON Content-Type header, and they differ only in the path and method
 * set when a connection is built. The get and probe clients read their path from the id and
 * probeId references at that moment, and the same references are handed to the receipt
 * repositories.
 */
package br.com.calnolio.sdk.android.invoice.di

import br.com.calnolio.selvetix.hal.api.provider.AutoProvider
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.infrastructure.http.connection.impl.RealConnection
import br.com.calnolio.sdk.android.invoice.data.repository.CreatePaymentOrderRepository
import br.com.calnolio.sdk.android.invoice.data.repository.GetPaymentOrderReceiptRepository
import br.com.calnolio.sdk.android.invoice.data.repository.GsonDateAdapter
import br.com.calnolio.sdk.android.invoice.data.repository.MerchantRepository
import br.com.calnolio.sdk.android.invoice.data.repository.MetadataRepository
import br.com.calnolio.sdk.android.invoice.data.repository.RefundPaymentOrderRepository
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.request.Http
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

internal object InvoiceComponent {

    /**
     * Created once and shared, so every repository here serializes and parses Date fields the same
     * way.
     */
    val gson: Gson by lazy {
        GsonBuilder().registerTypeAdapter(Date::class.java, GsonDateAdapter())
            .create()
    }

    /**
     * Starts holding null; whatever value it holds when getHttp builds a connection becomes that
     * request's path.
     */
    val id: AtomicReference<String> by lazy { AtomicReference<String>() }

    /**
     * Kept apart from id so a probe lookup and a normal receipt lookup can use different paths
     * without overwriting each other.
     */
    val probeId: AtomicReference<String> by lazy { AtomicReference<String>() }

    /**
     * Posts to the fixed "create" path; no method is set on the builder here.
     */
    val createHttp: Http by lazy {
        Http(
            ConnectionManager(
                priorityHostRepository = CommonPriorityHostRepository(EndpointType.INVOICE),
                connectionData = ConnectionData().apply {
                    addHeader("Content-Type", "application/json")
                },
                onCreateConnection = { builder: RealConnection.Builder ->
                    builder.path("create")
                }
            )
        )
    }

    /**
     * Same setup as createHttp except for the fixed "refund" path used by
     * RefundPaymentOrderRepository.
     */
    val refundHttp: Http by lazy {
        Http(
            ConnectionManager(
                priorityHostRepository = CommonPriorityHostRepository(EndpointType.INVOICE),
                connectionData = ConnectionData().apply {
                    addHeader("Content-Type", "application/json")
                },
                onCreateConnection = { builder: RealConnection.Builder ->
                    builder.path("refund")
                }
            )
        )
    }

    /**
     * The lambda runs for each new connection, so id.get() is read then, not when this lazy value
     * is first built. For example, if id holds "abc" at that moment, the request is a GET to path
     * "abc".
     */
    val getHttp: Http by lazy {
        Http(
            ConnectionManager(
                priorityHostRepository = CommonPriorityHostRepository(EndpointType.INVOICE),
                connectionData = ConnectionData().apply {
                    addHeader("Content-Type", "application/json")
                },
                onCreateConnection = { builder: RealConnection.Builder ->
                    builder.get().path(id.get())
                }
            )
        )
    }

    /**
     * Same shape as getHttp but reads probeId, so it targets whichever order the probe reference
     * holds.
     */
    val probeHttp: Http by lazy {
        Http(
            ConnectionManager(
                priorityHostRepository = CommonPriorityHostRepository(EndpointType.INVOICE),
                connectionData = ConnectionData().apply {
                    addHeader("Content-Type", "application/json")
                },
                onCreateConnection = { builder: RealConnection.Builder ->
                    builder.get().path(probeId.get())
                }
            )
        )
    }

    /**
     * Repositories take the shared gson and their own Http, so changing an Http's path or headers
     * affects only its repository.
     */
    val createPaymentOrderRepository: CreatePaymentOrderRepository by lazy {
        CreatePaymentOrderRepository(
            createHttp,
            gson
        )
    }

    val refundPaymentOrderRepository: RefundPaymentOrderRepository by lazy {
        RefundPaymentOrderRepository(
            refundHttp,
            gson
        )
    }

    val getPaymentOrderReceiptRepository: GetPaymentOrderReceiptRepository by lazy {
        GetPaymentOrderReceiptRepository(
            getHttp,
            gson,
            id
        )
    }

    /**
     * The same repository class is reused with the probe Http and probeId, making a second,
     * independent receipt lookup.
     */
    val probePaymentOrderReceiptRepository: GetPaymentOrderReceiptRepository by lazy {
        GetPaymentOrderReceiptRepository(
            probeHttp,
            gson,
            probeId
        )
    }

    /**
     * SdkConfiguration.context is read only when this value is first accessed, and that context is
     * then kept for the rest of the process.
     */
    val metadataRepository: MetadataRepository by lazy {
        MetadataRepository(
            SdkConfiguration.context,
            AutoProvider.getProvider(),
            SdkConfiguration.context.contentResolver
        )
    }

    /**
     * The provider is read from SdkConfiguration once, on first access.
     */
    val merchantRepository: MerchantRepository by lazy {
        MerchantRepository(SdkConfiguration.dataContainerApiProvider)
    }
}
