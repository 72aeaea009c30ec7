/*
 * Lazily builds and caches the cancellation wiring as process-wide singletons. It holds one
 * ConnectionManager bound to the CANCELLATION endpoint hosts, an AdvancedHttp client and a basic
 * Http client that both use that manager, one CancelParser, and two CancellationRepository
 * instances that differ only in which client they use. Each value is created on first access, and
 * Kotlin's default lazy mode synchronizes that creation, so both repositories share the same
 * manager and parser.
 */
package br.com.calnolio.sdk.android.auth.cancel.di

import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.CancelParser
import br.com.calnolio.sdk.android.auth.cancel.data.repository.CancellationRepository
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.request.AdvancedHttp
import br.com.calnolio.sdk.android.transport.domain.request.Http
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract

internal object CancellationComponent {
    /**
     * Both HTTP clients below receive this same instance.
     */
    val connectionManager: ConnectionManager by lazy {
        ConnectionManager(
            CommonPriorityHostRepository(EndpointType.CANCELLATION),
            ConnectionData(),
        )
    }

    val cancellationAdvancedHttp: HttpContract by lazy {
        AdvancedHttp(connectionManager)
    }

    val cancellationBasicHttp: HttpContract by lazy {
        Http(connectionManager)
    }

    val cancelParser: CancelParser by lazy {
        CancelParser()
    }

    val cancellationAdvancedRepository: CancellationRepository by lazy {
        CancellationRepository(
            http = cancellationAdvancedHttp,
            parser = cancelParser,
        )
    }

    /**
     * Same parser as the advanced repository; only the HTTP client differs.
     */
    val cancellationBasicRepository: CancellationRepository by lazy {
        CancellationRepository(
            http = cancellationBasicHttp,
            parser = cancelParser,
        )
    }
}
