/*
 * Lazily creates one shared Connectivity and one shared TransportConfigRepository on first access
 * and reuses them afterwards.
 */
package br.com.calnolio.sdk.android.transport.domain.di

import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.environment.di.EnvironmentComponent
import br.com.calnolio.sdk.android.infrastructure.connectivity.Connectivity
import br.com.calnolio.sdk.android.transport.domain.repository.TransportConfigRepository

object TransportComponent {
    /**
     * SdkConfiguration.context must already be set on first access, because it is captured then.
     */
    val connectivity: Connectivity by lazy { Connectivity(SdkConfiguration.context) }

    val transportConfigRepository: TransportConfigRepository by lazy {
        TransportConfigRepository(
            environmentRepository = EnvironmentComponent.environmentRepository
        )
    }
}
