/*
 * Keeps the SDK's own Koin application in a private field instead of the global Koin context,
 * building it on start with the Android context and five SDK modules. Every other member works on
 * that single instance. Module loading and unloading do nothing before start or after stop, while
 * get and both startKoin overloads fail in that state.
 */
package stone.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.module.Module
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.koinApplication

internal class SdkKoinStarter : StoneKoinContext {

    private var koinApp: KoinApplication? = null

    /**
     * Calling start again keeps the existing application, because getOrCreateKoinApplication
     * returns koinApp whenever it is non-null. Only the first context passed is used.
     */
    override fun start(context: Context) {
        this.koinApp = getOrCreateKoinApplication(context)
    }

    private fun getOrCreateKoinApplication(context: Context): KoinApplication {
        return koinApp ?: startKoin(context)
    }

    private fun startKoin(context: Context): KoinApplication {
        return koinApplication {
            androidContext(context)
            modules(getModules())
        }
    }

    private fun getModules(): ArrayList<Module> {
        return arrayListOf(
            bootloaderModule,
            baseModule,
            daoModule,
            repositoryModule,
            dataContainerDataSourceModule
        )
    }

    /**
     * Throws IllegalStateException before start or after stopKoin. Use getOrNull to check whether
     * the application is running.
     */
    @KoinInternalApi
    override fun get(): Koin =
        koinApp?.koin ?: throw IllegalStateException("KoinApplication has not been started")

    @KoinInternalApi
    override fun getOrNull(): Koin? = koinApp?.koin

    override fun loadKoinModules(modules: List<Module>, createEagerInstances: Boolean) {
        koinApp?.koin?.loadModules(modules, createEagerInstances)
    }

    override fun loadKoinModules(module: Module, createEagerInstances: Boolean) {
        koinApp?.koin?.loadModules(listOf(module), createEagerInstances)
    }

    /**
     * Both startKoin overloads ignore their argument and return the application already built by
     * start. Before start they throw NullPointerException.
     */
    override fun startKoin(koinApplication: KoinApplication): KoinApplication {
        return koinApp!!
    }

    override fun startKoin(appDeclaration: KoinAppDeclaration): KoinApplication {
        return koinApp!!
    }

    /**
     * The application is closed and then cleared, so a later start builds a new one.
     */
    override fun stopKoin() {
        koinApp?.close()
        this.koinApp = null
    }

    override fun unloadKoinModules(modules: List<Module>) {
        koinApp?.koin?.unloadModules(modules)
    }

    override fun unloadKoinModules(module: Module) {
        koinApp?.koin?.unloadModules(listOf(module))
    }

}
