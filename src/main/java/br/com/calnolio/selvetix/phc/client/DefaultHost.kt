package br.com.calnolio.selvetix.phc.client

import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import java.util.Properties

/**
 * Hosts used while no PHC service answers, read from the setting file phc_default_hosts.properties
 * on the class path: key "<environment description>.<service name>", value "name@ip:port" entries
 * separated by ",", in priority order.
 */
class DefaultHost(val topPriorityHost: ServiceHost?, val nextPriorityHost: ServiceHost?) {
    companion object {
        /**
         * Read once per process. A missing file gives empty properties, so byEnvironment answers
         * an empty map.
         */
        private val settings: Properties by lazy {
            Properties().apply {
                DefaultHost::class.java.classLoader?.getResourceAsStream("phc_default_hosts.properties")?.use { load(it) }
            }
        }

        fun byEnvironment(environment: EnvironmentEnum): Map<String, DefaultHost> =
            settings.stringPropertyNames()
                .filter { it.startsWith("${environment.description}.") }
                .associate { key ->
                    val hosts = settings.getProperty(key).split(",").map { entry ->
                        val (name, address) = entry.trim().split("@")
                        ServiceHost(name, address.substringBeforeLast(":"), address.substringAfterLast(":").toInt())
                    }
                    // Only the first two hosts of an entry are kept.
                    key.removePrefix("${environment.description}.") to DefaultHost(hosts.getOrNull(0), hosts.getOrNull(1))
                }
    }
}
