/*
 * Reads the current environment from the data container's system config, which is obtained lazily
 * from the provider on first use.
 */
package br.com.calnolio.sdk.android.environment.data

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.system.config.SystemConfigApi
import br.com.calnolio.sdk.android.commons.domain.EnvironmentEnum

class EnvironmentRepository(
    private val dataContainerApiProvider: ApiProvider
) {
    private val systemConfig: SystemConfigApi by lazy { dataContainerApiProvider.systemConfigApi }
    /**
     * valueOf throws IllegalArgumentException when the config reports a name missing from
     * EnvironmentEnum.
     */
    val environment: EnvironmentEnum
        get() = EnvironmentEnum.valueOf(systemConfig.environment.name)

}
