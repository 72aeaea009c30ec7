/*
 * Wires up the data container APIs: one ContentProviderResolver, built from the context's package
 * name, a PackageManager wrapper and the content resolver, backs four data resolvers, each created
 * on first access to its property.
 */
package br.com.calnolio.selvetix.datacontainer.api

import android.content.Context
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantApi
import br.com.calnolio.selvetix.datacontainer.api.merchant.resolver.MerchantDataResolver
import br.com.calnolio.selvetix.datacontainer.api.report.ReportApi
import br.com.calnolio.selvetix.datacontainer.api.report.ReportDataResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager
import br.com.calnolio.selvetix.datacontainer.api.system.config.SystemConfigApi
import br.com.calnolio.selvetix.datacontainer.api.system.config.SystemConfigDataResolver
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionApi
import br.com.calnolio.selvetix.datacontainer.api.transaction.resolver.TransactionDataResolver

/** The data container APIs of an app, all over one resolver. */
class ApiProvider(context: Context) {
    /**
     * Built in the constructor, so the Context itself is not kept as a field; only what is passed
     * here outlives construction.
     */
    private val resolver = ContentProviderResolver(
        context.packageName, PackageManager(context.packageManager), context.contentResolver
    )
    /**
     * by lazy is synchronized by default, so each API is created once even when it is first read
     * from several threads.
     */
    val systemConfigApi: SystemConfigApi by lazy { SystemConfigDataResolver(resolver) }
    val merchantApi: MerchantApi by lazy { MerchantDataResolver(resolver) }
    val transactionApi: TransactionApi by lazy { TransactionDataResolver(resolver) }
    val reportApi: ReportApi by lazy { ReportDataResolver(resolver) }
}
