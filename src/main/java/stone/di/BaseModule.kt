/*
 * Koin definitions that build a new cache, cache helper or package-name string on every lookup,
 * each from the injected Context.
 */
package stone.di

import android.content.Context
import org.koin.core.qualifier.named
import org.koin.dsl.module
import stone.cache.ApplicationCache
import stone.utils.CacheHelper

val NAMED_PACKAGE_NAME = named("PACKAGE_NAME")

val baseModule = module {

    //Application cache
    factory { ApplicationCache(context = get()) }

    //Package name
    factory<String>(qualifier = NAMED_PACKAGE_NAME) {
        // Going through applicationContext gives the same name whichever Context is injected.
        get<Context>().applicationContext.packageName
    }

    //Cache helper
    factory { CacheHelper(mContext = get()) }
}
