/*
 * Stands in for the remote host service by answering host lookups from DefaultHost's table for the
 * current environment. priorityHost returns the top host for a service name and clears that name
 * from the fallback set. fallbackHost hands out the next host only once per name, then returns
 * null until priorityHost is called for that name again. configure and updateHosts only log.
 */
package br.com.calnolio.selvetix.phc.client

import android.content.Context

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.system.config.SystemConfigApi
import br.com.calnolio.selvetix.phc.client.contract.PHCBinderContract
import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.TerminalIdentifier
import br.com.calnolio.selvetix.phc.client.utils.toPHCEnvironment

import org.slf4j.LoggerFactory

class DummyService(private val system: SystemConfigApi) : PHCBinderContract {
  
  companion object {
    private val logger = LoggerFactory.getLogger("DummyService")
  }
  
  /**
   * Names that have already received a fallback host; an entry blocks further fallbacks for that
   * name and is removed by priorityHost.
   */
  var fallbacked: MutableSet<String> = mutableSetOf()
  
  constructor(context: Context) : this(ApiProvider(context).systemConfigApi) {
    logger.info("using DummyService!")
  }
  
  /**
   * Re-read from the system config on every access, so a change of environment affects the very
   * next lookup.
   */
  private val environment: EnvironmentEnum
    get() = system.environment.toPHCEnvironment()
  
  override fun configure(terminalIdentifier: TerminalIdentifier, environmentEnum: EnvironmentEnum) {
    logger.trace(
      "configure(terminalIdentifier = {}, environment = {})", terminalIdentifier, environmentEnum)
    
    logger.trace("configure")
  }
  
  override fun priorityHost(serviceName: String): ServiceHost? {
    logger.trace("priorityHost(serviceName = {})", serviceName)
    
    logger.debug("environment is {}", environment.description)
    val priorityHost = DefaultHost.byEnvironment(environment)[serviceName]?.topPriorityHost
    
    // Resets the one-fallback limit, so after this call fallbackHost can again return the next
    // host for this name.
    fallbacked.remove(serviceName)
    
    logger.trace("priorityHost = {}", priorityHost)
    return priorityHost
  }
  
  override fun fallbackHost(serviceName: String): ServiceHost? {
    logger.trace("fallbackHost(serviceName = {})", serviceName)
    
    val fallbackHost = if (fallbacked.contains(serviceName)) {
      null                  // does not fallback again
    } else {                // local cache list does not know about serviceName
      fallbacked.add(serviceName)   // add to local list
      DefaultHost.byEnvironment(environment)[serviceName]?.nextPriorityHost      // fallback! (best effort)
    }
    
    logger.trace("fallbackHost = {}", fallbackHost)
    return fallbackHost
  }
  
  override fun updateHosts(reason: RequestReasonEnum?) {
    logger.trace("updateHosts(reason = {})", reason)
    
    logger.debug("call to updateHosts() does nothing in DummyService")
    
    logger.trace("updateHosts")
  }
}
