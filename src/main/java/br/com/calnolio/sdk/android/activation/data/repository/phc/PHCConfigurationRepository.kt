package br.com.calnolio.sdk.android.activation.data.repository.phc

import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository
import br.com.calnolio.selvetix.phc.client.PHCHelper
import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.TerminalIdentifier

/**
 * Tells the host service, when bound, which terminal asks it for hosts and in which environment.
 */
internal class PHCConfigurationRepository(private val environmentRepository: EnvironmentRepository) {
    fun configure(activation: Activation) {
        // Without a bound service, this does nothing. valueOf throws if our environment's name has
        // no matching EnvironmentEnum entry.
        PHCHelper.getInstance()._service?.configure(
            TerminalIdentifier(activation.pinPadInfo.serialNumber),
            EnvironmentEnum.valueOf(environmentRepository.environment.name)
        )
    }
}
