package br.com.calnolio.selvetix.phc.client.model

/** A host of a service: its name (checked against the certificate), IP and port. */
data class ServiceHost(var name: String, val ip: String, val port: Int)

/** Identifies the terminal to the PHC host service. */
data class TerminalIdentifier(val serialNumber: String)

/** Why the hosts are asked for again. */
enum class RequestReasonEnum { CONNECTION_FAILURE, COMMUNICATION_FAILURE }

/** PHC environments; description is the environment's name in lower case. */
enum class EnvironmentEnum(val description: String) {
    /**
     * The description is the key prefix in phc_default_hosts.properties, so renaming one breaks
     * its entries there.
     */
    PRODUCTION("production"),
    CERTIFICATION("certification"),
    SANDBOX("sandbox"),
    INTERNAL_HOMOLOG("internal-homolog"),
    STAGING("staging")
}
