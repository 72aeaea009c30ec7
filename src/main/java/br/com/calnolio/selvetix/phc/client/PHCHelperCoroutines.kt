/*
 * Turns connection events into a Flow: true on connect, false on disconnect, closed with the error
 * on failure.
 */
package br.com.calnolio.selvetix.phc.client

import android.content.Context

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

import org.slf4j.LoggerFactory

import util.service.ServiceConnector

class PHCHelperCoroutines : PHCHelper() {
  
  companion object {
    private val logger = LoggerFactory.getLogger("PHCHelperCoroutines")
  }
  
  fun bindServiceFlow(context: Context): Flow<Boolean> {
    logger.trace("bindService(context = {})", context)
    
    // The block runs only once the flow is collected, so the callbacks are set then, while the
    // bind below starts as soon as this method is called.
    val bindServiceFlow: Flow<Boolean> = channelFlow {
      // emits the connection state until the flow collector goes away
      onConnected = { trySend(true) }
      onDisconnected = { trySend(false) }
      onError = { close(it) }
      awaitClose()
    }
    ServiceConnector.bind(this, context)
    
    logger.trace("bindService = {}", bindServiceFlow)
    return bindServiceFlow
  }
}
