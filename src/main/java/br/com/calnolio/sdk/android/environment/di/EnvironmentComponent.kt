/*
 * Builds the EnvironmentRepository once, on first access, from SdkConfiguration's data container
 * provider, then reuses it.
 */
package br.com.calnolio.sdk.android.environment.di

import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository

object EnvironmentComponent {
    val environmentRepository: EnvironmentRepository by lazy {
        EnvironmentRepository(SdkConfiguration.dataContainerApiProvider)
    }
}
