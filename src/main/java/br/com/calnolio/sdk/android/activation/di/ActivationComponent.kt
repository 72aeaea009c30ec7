/*
 * Builds the activation module's dependencies as process-wide singletons. Each HTTP client is a
 * ConnectionManager bound to a host repository for one EndpointType and wrapped in Http. Each
 * repository receives its client, its parser, the transport config repository and the HMAC helper.
 * Every property except hmac is created on first read and then cached, so values such as
 * SdkConfiguration.securityKeys are captured at that moment, and later changes are not seen by
 * repositories that were already built.
 */
package br.com.calnolio.sdk.android.activation.di

import br.com.calnolio.sdk.android.activation.data.parser.activation.ActivationParser
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.ConfirmationParser
import br.com.calnolio.sdk.android.activation.data.repository.activation.ActivationRepository
import br.com.calnolio.sdk.android.activation.data.repository.confirmation.ConfirmationRepository
import br.com.calnolio.sdk.android.activation.data.repository.datetime.ServerDateTimeRepository
import br.com.calnolio.sdk.android.activation.data.repository.merchant.MerchantRepository
import br.com.calnolio.sdk.android.activation.data.repository.phc.PHCConfigurationRepository
import br.com.calnolio.sdk.android.activation.utils.Hmac
import br.com.calnolio.sdk.android.activation.utils.HmacUtil
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.environment.di.EnvironmentComponent
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.di.TransportComponent
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.request.Http
import com.google.gson.Gson

internal object ActivationComponent {

    /**
     * Gson instances are thread-safe, so this single instance is shared instead of building a new
     * one, with its type adapters, for each consumer.
     */
    val gson: Gson by lazy {
        Gson()
    }

    /**
     * Only this client adds a JSON Content-Type header and passes `{ it.get() }`; the activation and
     * confirmation clients use a bare ConnectionData.
     */
    val serverDateTimeHttp: Http by lazy {
        Http(
            ConnectionManager(
                CommonPriorityHostRepository(EndpointType.DATETIME),
                ConnectionData()
                    .apply {
                        addHeader("Content-Type", "application/json")
                    }
            ) { it.get() }
        )
    }

    val serverDateTimeRepository: ServerDateTimeRepository by lazy {
        ServerDateTimeRepository(serverDateTimeHttp, gson)
    }

    /**
     * This is a plain getter, not lazy: every read returns the HmacUtil object itself, so both
     * repositories use the same singleton.
     */
    val hmac: Hmac
        get() = HmacUtil

    /**
     * Targets the ACTIVATION endpoint with no extra headers.
     */
    val activationHttp: Http by lazy {
        Http(
            ConnectionManager(
                CommonPriorityHostRepository(EndpointType.ACTIVATION),
                ConnectionData()
            )
        )
    }

    val activationParser: ActivationParser by lazy {
        ActivationParser()
    }

    /**
     * Reads SdkConfiguration.securityKeys only when this property is first accessed. The default
     * synchronized mode of by lazy builds the repository once, even if two threads read it at the
     * same time.
     */
    val activationRepository: ActivationRepository by lazy {
        ActivationRepository(
            SdkConfiguration.securityKeys,
            activationHttp,
            TransportComponent.transportConfigRepository,
            activationParser,
            hmac
        )
    }

    /**
     * Same endpoint and setup as activationHttp, but a separate instance, so confirmation calls do
     * not share a ConnectionManager with activation calls.
     */
    val confirmationHttp: Http by lazy {
        Http(
            ConnectionManager(
                CommonPriorityHostRepository(EndpointType.ACTIVATION),
                ConnectionData()
            )
        )
    }

    val confirmationParser: ConfirmationParser  by lazy {
        ConfirmationParser()
    }

    val confirmationRepository: ConfirmationRepository  by lazy {
        ConfirmationRepository(
            SdkConfiguration.securityKeys,
            confirmationHttp,
            TransportComponent.transportConfigRepository,
            confirmationParser,
            hmac
        )
    }

    /**
     * Receives SdkConfiguration.dataContainerApiProvider as it stands at first access.
     */
    val merchantRepository: MerchantRepository by lazy {
        MerchantRepository(SdkConfiguration.dataContainerApiProvider)
    }

    /**
     * Resolved through EnvironmentComponent.environmentRepository when this property is first
     * read.
     */
    val phcConfigurationRepository: PHCConfigurationRepository by lazy {
        PHCConfigurationRepository(EnvironmentComponent.environmentRepository)
    }
}
