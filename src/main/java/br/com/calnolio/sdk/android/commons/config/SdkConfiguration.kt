/*
 * Keeps process-wide SDK settings in a singleton that init() must fill before most members work.
 * init stores the security keys and weak references to the context and gateway, then binds the PHC
 * service, retrying through the helper if binding reports an error. The context getter throws
 * until init has run, while the gateway getter falls back to STONE and logs. The data-container
 * APIs are built lazily from the context on first access, and a later init does not rebuild them.
 */
package br.com.calnolio.sdk.android.commons.config

import android.content.Context
import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.invoice.resolver.InvoiceDataResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager
import br.com.calnolio.selvetix.phc.client.PHCHelper
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway
import br.com.calnolio.sdk.android.commons.config.domain.model.SecurityKeys
import java.lang.ref.WeakReference
import org.slf4j.LoggerFactory

object SdkConfiguration {
    private var _context: WeakReference<Context>? = null
    private var _gateway: WeakReference<AcquirerGateway>? = null
    /**
     * Throws if init was never called or the context was garbage-collected, because only a weak
     * reference is held.
     */
    val context: Context get() = _context?.get() ?: throw IllegalStateException("SdkConfiguration.init() should be configured")
    val gateway: AcquirerGateway get() = _gateway?.get() ?: AcquirerGateway.STONE.also {
        LoggerFactory.getLogger("SDKConfiguration").info("AcquirerGateway should be configured")
    }
    val dataContainerApiProvider by lazy { ApiProvider(context) }
    val invoiceDataContainerApi: InvoiceDataResolver by lazy {
        InvoiceDataResolver(
            ContentProviderResolver(
                context.packageName,
                PackageManager(context.packageManager),
                context.contentResolver
            )
        )
    }
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var securityKeys: SecurityKeys


    fun init(
        context: Context,
        securityKeys: SecurityKeys,
        gateway: AcquirerGateway = AcquirerGateway.STONE
    ) {
        this.securityKeys = securityKeys
        _context = WeakReference(context)
        _gateway = WeakReference(gateway)
        startPHCService()
    }

    fun release() {
        PHCHelper.getInstance().unbindService()
    }

    private fun startPHCService() {
        PHCHelper.getInstance().fallback(context)
        PHCHelper.getInstance().bindService(context, error = {
            PHCHelper.getInstance().bindServiceRetry(context)
        })
    }
}
