package stone.di

import android.content.Context
import org.koin.core.context.KoinContext

/** The SDK's own Koin context, started with the application context. */
interface StoneKoinContext : KoinContext {
    fun start(context: Context)
}
