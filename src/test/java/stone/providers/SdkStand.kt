package stone.providers

import android.content.Context
import android.os.Looper
import br.com.calnolio.sdk.android.startAcquirer
import org.robolectric.Shadows.shadowOf
import standin.keystore.AndroidKeyStoreProvider
import stone.application.StoneStart
import stone.application.interfaces.StoneCallbackInterface
import stone.utils.RequestAsyncTaskAbstract
import stone.utils.Stone
import stone.utils.keys.StoneKeyType
import stubs.acquirer.AcquirerServer

/** The SDK started as an app starts it, on the stand-ins: data container, acquirer server, terminal. */
object SdkStand {
    lateinit var server: AcquirerServer
    lateinit var context: Context

    fun start(): Context {
        AndroidKeyStoreProvider.install()
        Stone.sessionApplication = null
        StoneStart.SDKInitialized = false
        server = startAcquirer()
        context = org.robolectric.RuntimeEnvironment.getApplication()
        StoneStart.init(context, StoneKeyType.values().associateWith { "key-$it" })
        Stone.setAppName("Example")
        return context
    }

    fun stop() {
        server.stop()
        StoneStart.sdkKoinStarter.stopKoin()
    }

    /** Executes the provider and waits for its callback, letting the main looper run; true on success. */
    fun run(provider: RequestAsyncTaskAbstract, start: () -> Unit = { provider.execute() }): Boolean {
        var result: Boolean? = null
        provider.setConnectionCallback(object : StoneCallbackInterface {
            override fun onSuccess() { result = true }
            override fun onError() { result = false }
        })
        start()
        val end = System.currentTimeMillis() + 20000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return checkNotNull(result) { "no callback" }
    }

    /** Activates the merchant the acquirer server knows. */
    fun activate() {
        val provider = ActiveApplicationProvider(context)
        check(run(provider) { provider.activate(STONE_CODE) })
    }

    const val STONE_CODE = "123456789"
}
