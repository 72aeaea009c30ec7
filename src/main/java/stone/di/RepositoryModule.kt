/*
 * Wires the app's repositories to data-container resolvers through two Koin modules. The
 * repositories in the first module get their data sources from the second, so both modules must be
 * loaded together or their get calls fail when a repository is first resolved. Each data source
 * wraps one or more API interfaces. Every API binding is a resolver built on one shared
 * ContentProviderResolver, which needs the Android context Koin was started with. All bindings are
 * single, so Koin creates each instance on first request and reuses it afterwards.
 */
package stone.di

import br.com.calnolio.selvetix.datacontainer.api.authorization.AuthorizationApi
import br.com.calnolio.selvetix.datacontainer.api.authorization.resolver.AuthorizationDataResolver
import br.com.calnolio.selvetix.datacontainer.api.cancellation.CancellationApi
import br.com.calnolio.selvetix.datacontainer.api.cancellation.resolver.CancellationDataResolver
import br.com.calnolio.selvetix.datacontainer.api.invoice.InvoiceApi
import br.com.calnolio.selvetix.datacontainer.api.invoice.resolver.InvoiceDataResolver
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantApi
import br.com.calnolio.selvetix.datacontainer.api.merchant.resolver.MerchantDataResolver
import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeApi
import br.com.calnolio.selvetix.datacontainer.api.probe.resolver.ProbeDataResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.DataContainer
import br.com.calnolio.selvetix.datacontainer.api.resolver.DataContainerResolver
import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalApi
import br.com.calnolio.selvetix.datacontainer.api.reversal.resolver.ReversalDataResolver
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionApi
import br.com.calnolio.selvetix.datacontainer.api.transaction.resolver.TransactionDataResolver
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import stone.repository.merchant.MerchantRepository
import stone.repository.merchant.MerchantRepositoryImpl
import stone.repository.source.DataContainerMerchantDataSource
import stone.repository.source.DataContainerTransactionDataSource
import stone.repository.transaction.TransactionRepository
import stone.repository.transaction.TransactionRepositoryImpl

val repositoryModule = module {
    // TransactionRepositoryImpl and MerchantRepositoryImpl receive the same
    // DataContainerMerchantDataSource instance because that binding is single.
    single<TransactionRepository> {
        TransactionRepositoryImpl(
            get<DataContainerTransactionDataSource>(),
            get<DataContainerMerchantDataSource>()
        )
    }
    single<MerchantRepository> {
        MerchantRepositoryImpl(
            get<DataContainerMerchantDataSource>()
        )
    }
}

val dataContainerDataSourceModule = module {
    // The seven arguments are passed by position, so their order must match the
    // DataContainerTransactionDataSource constructor; every one of them is bound further down in
    // this module.
    single<DataContainerTransactionDataSource> {
        DataContainerTransactionDataSource(
            get<TransactionApi>(),
            get<AuthorizationApi>(),
            get<CancellationApi>(),
            get<ReversalApi>(),
            get<DataContainer>(),
            get<InvoiceApi>(),
            get<ProbeApi>()
            )
    }
    single<DataContainerMerchantDataSource> {
        DataContainerMerchantDataSource(get<MerchantApi>())
    }

    // These bindings name the same types that are imported above, written fully qualified; each
    // resolver gets the one shared ContentProviderResolver.
    single<br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionApi> {
        TransactionDataResolver(get<ContentProviderResolver>())
    }
    single<br.com.calnolio.selvetix.datacontainer.api.authorization.AuthorizationApi> {
        AuthorizationDataResolver(get<ContentProviderResolver>())
    }
    single<br.com.calnolio.selvetix.datacontainer.api.cancellation.CancellationApi> {
        CancellationDataResolver(get<ContentProviderResolver>())
    }
    single<br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalApi> {
        ReversalDataResolver(get<ContentProviderResolver>())
    }
    single<br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantApi> {
        MerchantDataResolver(get<ContentProviderResolver>())
    }
    // androidContext() throws if Koin was started without an Android context; the resolver
    // receives the host package name, the platform PackageManager wrapped in the library's own
    // PackageManager type, and the ContentResolver.
    single<ContentProviderResolver> {
        ContentProviderResolver(
            androidContext().packageName,
            br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager(androidContext().packageManager),
            androidContext().contentResolver
        )
    }
    // DataContainer is built from the same three context values but as a separate
    // DataContainerResolver instance, not from the ContentProviderResolver binding above.
    single<DataContainer> {
        DataContainerResolver(
            androidContext().packageName,
            br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager(androidContext().packageManager),
            androidContext().contentResolver
        )
    }
    // The invoice and probe resolvers are bound in the same way as the other API resolvers, on the
    // shared ContentProviderResolver.
    single<InvoiceApi> {
        InvoiceDataResolver(get<ContentProviderResolver>())
    }
    single<ProbeApi> {
        ProbeDataResolver(get<ContentProviderResolver>())
    }
}
