/*
 * Manages binding to the remote host service, whose contract lives in _service under the
 * SERVICE_INTENT marker read by the service connector. Each bind first installs a DummyService
 * through fallback. bindService stores the connection callbacks and can wrap the error callback so
 * a failure triggers bindServiceRetry. A retry unbinds, falls back and rebinds after RETRY_TIMEOUT
 * on the main looper. Callers reach hosts through service, whose wrapper reads _service through a
 * lambda.
 */
package br.com.calnolio.selvetix.phc.client

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.RemoteException

import br.com.calnolio.selvetix.phc.client.contract.PHCBinderContract

import org.slf4j.LoggerFactory

import util.service.ServiceConnector
import util.service.annotation.ServiceConnectionCallback
import util.service.annotation.ServiceConnectionFailureCallback
import util.service.annotation.ServiceInfo

open class PHCHelper {
  
  /**
   * The lambda reads _service when invoked, so the wrapper sees whichever contract was assigned
   * last, including a DummyService set by fallback.
   */
  var service: PHCHostRepositoryWrapper = PHCHostRepositoryWrapper { _service }
    get() = field
  
  @Deprecated("use the service property")
  val serviceWrapper: PHCHostRepositoryWrapper = PHCHostRepositoryWrapper { _service }
  
  @ServiceInfo(serviceIntent = SERVICE_INTENT)
  var _service: PHCBinderContract? = null
  
  protected var onError: ((Exception) -> Unit)? = null
  protected var onDisconnected: (() -> Unit)? = null
  protected var onConnected: (() -> Unit)? = null
  
  private var retryHandler: Handler? = null
  
  @ServiceConnectionCallback
  @Throws(RemoteException::class)
  fun onServiceConnectionChanged(serviceIntent: String, connected: Boolean) {
    logger.trace(
      "onServiceConnectionChanged(serviceIntent = {}, connected = {})", serviceIntent, connected)
    
    if (connected) {
      onConnected?.invoke()
    } else {
      onDisconnected?.invoke()
    }
    
    logger.trace("onServiceConnectionChanged")
  }
  
  @ServiceConnectionFailureCallback
  fun onServiceConnectionFailure(serviceIntent: String, exception: Exception) {
    logger.trace(
      "onServiceConnectionFailure(serviceIntent = {}, exception = {})", serviceIntent, exception)
    
    this.onError?.invoke(exception)
    logger.trace("onServiceConnectionFailure")
  }
  
  @Synchronized
  fun bindServiceRetry(context: Context) {
    // A non-null handler means a rebind is already pending; a further failure in that window is
    // only logged, so only one delayed bind is queued at a time.
    if (retryHandler == null) {
      logger.trace("bindServiceRetry(context = {})", context)
      
      retryHandler = Handler(Looper.getMainLooper())
      unbindService()
      fallback(context)
      
      // With RETRY_TIMEOUT at 30000 ms this logs 30s.
      logger.debug("scheduling bind for ${RETRY_TIMEOUT / 1000}s from now")
      retryHandler?.postDelayed(
        {
          // Cleared before binding so that a failure of this bind can schedule a new retry.
          retryHandler = null
          logger.debug("retrying to bind...")
          ServiceConnector.bind(this, context)
        },
        RETRY_TIMEOUT,
      )
      logger.trace("bindServiceRetry")
    } else {
      logger.error("trying to rebind while on schedule period.")
    }
  }
  
  fun bindService(
    context: Context,
    connected: (() -> Unit)? = null,
    disconnected: (() -> Unit)? = null,
    error: ((Exception) -> Unit)? = null,
    shouldRetryOnError: Boolean = false,
  ) {
    logger.trace(
      "bindService(context = {}, connected = {}, disconnected = {}, error = {})",
      context,
      connected,
      disconnected,
      error)
    
    // Installs a DummyService first, so _service holds one when the bind starts.
    fallback(context)
    
    this.onConnected = connected
    this.onDisconnected = disconnected
    // With retry enabled, a failure first schedules bindServiceRetry and then reaches the caller's
    // error callback; otherwise the caller's callback, possibly null, is used unchanged.
    this.onError = if (shouldRetryOnError) {
      { e ->
        bindServiceRetry(context)
        error?.invoke(e)
      }
    } else {
      error
    }
    
    ServiceConnector.bind(this, context)
    logger.trace("bindService = {}")
  }
  
  fun unbindService() {
    logger.trace("unbindService()")
    ServiceConnector.unbind(this)
    logger.trace("unbindService")
  }
  
  fun fallback(context: Context) {
    _service = DummyService(context)
  }
  
  fun isServiceInstalled(context: Context): Boolean = try {
      context.packageManager.getPackageInfo(SERVICE_PACKAGE, 0)
      true
    } catch (e: PackageManager.NameNotFoundException) {
      false
    }
  
  companion object {
    private val logger = LoggerFactory.getLogger("PHCHelper")
    
    @Volatile
    private var helperInstance: PHCHelper? = null
    /**
     * Double-checked locking over the volatile field creates a single shared helper even when
     * several threads call this at once.
     */
    fun getInstance(): PHCHelper = helperInstance
      ?: synchronized(this) { helperInstance ?: PHCHelper().also { helperInstance = it } }
    
    private const val RETRY_TIMEOUT = 30000L
    
    const val SERVICE_INTENT = "br.com.calnolio.selvetix.phc.service.PHCService"
    const val SERVICE_PACKAGE = "br.com.calnolio.selvetix.phc"
  }
}
