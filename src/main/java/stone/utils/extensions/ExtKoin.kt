package stone.utils.extensions

import org.koin.mp.KoinPlatformTools
import stone.application.StoneStart

/**
 * Use this **without keeping a reference** nor declaring any variable using Koin's `get` or `by inject()`.
 * If you need the dependency more than once, you can cache it using [getDependency]
 * and it'll keep a reference to the instance of the dependency.
 */
internal inline fun <reified T : Any> inject(): Lazy<T> {
    // The root scope is resolved at call time, while the dependency itself resolves on first
    // access.
    val rootScope = StoneStart.sdkKoinStarter.get().scopeRegistry.rootScope
    return lazy(KoinPlatformTools.defaultLazyMode()) { rootScope.get<T>() }
}

/**
 * Resolves immediately on each call, so callers should cache the result if it is needed
 * repeatedly.
 */
internal inline fun <reified T : Any> getDependency(): T = StoneStart.sdkKoinStarter.get().scopeRegistry.rootScope.get()
