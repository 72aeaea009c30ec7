package br.com.calnolio.selvetix.datacontainer.api.system.config

import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver

/** Environments the data container knows; the SDK looks them up by name. */
enum class EnvironmentEnum { PRODUCTION, CERTIFICATION, SANDBOX, INTERNAL_HOMOLOG, STAGING }

interface SystemConfigApi {
    val environment: EnvironmentEnum
}

/** Reads the environment from the data container's system config. */
class SystemConfigDataResolver(private val contentProviderResolver: ContentProviderResolver) : SystemConfigApi {
    /**
     * Every read queries the provider again. first() throws when the config has no row, and
     * valueOf throws on a name that is not in EnvironmentEnum.
     */
    override val environment: EnvironmentEnum
        get() = contentProviderResolver.query("system_config/", null) {
            EnvironmentEnum.valueOf(it.getString(it.getColumnIndexOrThrow("system_config_environment")))
        }.first()
}
