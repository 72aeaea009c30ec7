/*
 * Holds the lazily created singletons for the payment flow. A single ConnectionManager, built on a
 * priority host repository for the PAYMENT endpoint type, is shared by both the AdvancedHttp and
 * Http transports. A single PaymentParser is shared by both repositories. Each property is built
 * on first access, and the repositories reach their transport, connection manager and parser
 * through these lazy properties.
 */
package br.com.calnolio.sdk.android.auth.payment.di

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.PaymentParser
import br.com.calnolio.sdk.android.auth.payment.data.repository.PaymentAuthorizationRepository
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.request.AdvancedHttp
import br.com.calnolio.sdk.android.transport.domain.request.Http
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract

internal object PaymentComponent {

    val paymentParser: PaymentParser by lazy {
        PaymentParser()
    }
    /**
     * Both transports get this same instance. Kotlin's default synchronized lazy means concurrent
     * first access still creates only one.
     */
    val connectionManager: ConnectionManager by lazy {
        ConnectionManager(
            priorityHostRepository = CommonPriorityHostRepository(EndpointType.PAYMENT),
            connectionData = ConnectionData()
        )
    }
    val paymentAdvancedAuthorizationHttp: HttpContract by lazy {
        AdvancedHttp(connectionManager)
    }
    val paymentBasicAuthorizationHttp: HttpContract by lazy {
        Http(connectionManager)
    }

    val paymentAdvancedAuthorizationRepository by lazy {
        PaymentAuthorizationRepository(
            paymentAdvancedAuthorizationHttp,
            paymentParser
        )
    }

    val paymentBasicAuthorizationRepository by lazy {
        PaymentAuthorizationRepository(
            paymentBasicAuthorizationHttp,
            paymentParser
        )
    }
}
