package br.com.calnolio.selvetix.phc.client.model.error

/** A service has no host left to try. */
class NoMoreHostsException(serviceName: String) : Exception("no more hosts for $serviceName")
