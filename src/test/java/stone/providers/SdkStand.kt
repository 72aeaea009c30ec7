package stone.providers

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import br.com.calnolio.pay.core.PAL
import org.robolectric.shadows.ShadowMediaPlayer
import br.com.calnolio.sdk.android.startAcquirer
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import org.robolectric.Shadows.shadowOf
import standin.keystore.AndroidKeyStoreProvider
import br.com.calnolio.selvetix.providers.PosTransactionProvider
import stone.application.StoneStart
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject
import stone.application.interfaces.StoneCallbackInterface
import stone.user.UserModel
import stone.utils.RequestAsyncTaskAbstract
import stone.utils.Stone
import stone.utils.keys.StoneKeyType
import stubs.acquirer.AcquirerServer

/** How many colours a printed image shows: a blank one shows one. */
fun Bitmap.colours() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.distinct().size

/** The SDK started as an app starts it, on the stand-ins: data container, acquirer server, terminal. */
object SdkStand {
    lateinit var server: AcquirerServer
    lateinit var context: Context

    /** The stand-ins an app runs on here: data container, acquirer server on 127.0.0.1, terminal. */
    fun standIns(): Context {
        AndroidKeyStoreProvider.install()
        // The terminal's beep plays through the shadow media player; PAL binds this test's device.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // PAL keeps its device and payment provider between tests. Both private fields are nulled
        // by reflection so this start binds them afresh.
        for (field in listOf("device", "paymentProvider")) PAL::class.java.getDeclaredField(field).apply { isAccessible = true }.set(PAL, null)
        // These are cleared so StoneStart.init does not find the previous test's session or
        // initialised flag.
        Stone.sessionApplication = null
        StoneStart.SDKInitialized = false
        // One acquirer server for the whole run: the SDK's components keep the address they first met.
        val first = startAcquirer()
        // A later server is stopped at once, and only its new merchants are kept. The first server
        // loses its earlier requests, authorizations, orders and merchants, then takes those
        // merchants.
        if (!::server.isInitialized) server = first else {
            first.stop()
            server.received.clear()
            server.authorizations.clear()
            server.orders.clear()
            server.merchants.clear()
            server.merchants.putAll(first.merchants)
            // The transport properties are set back to the kept server's base URL.
            pointTransportAt(server)
        }
        context = org.robolectric.RuntimeEnvironment.getApplication()
        return context
    }

    fun start(): Context {
        standIns()
        StoneStart.init(context, KEYS)
        Stone.setAppName("Example")
        // The boot initialises PAL on the main looper.
        val end = System.currentTimeMillis() + 5000
        while (!PAL.isInitialized() && System.currentTimeMillis() < end) {
            // idle() runs what is queued on the main looper; the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return context
    }

    private fun pointTransportAt(server: AcquirerServer) {
        mapOf("datetime" to "datetime", "activation" to "activation", "auth.payment" to "auth/payment",
            "auth.cancellation" to "auth/cancellation", "auth.capture" to "auth/capture", "invoice" to "invoice/")
            .forEach { (id, path) -> TransportConfigProperties.setProperty("stone.v1.transport.sandbox.$id", server.baseUrl + path) }
        TransportConfigProperties.setProperty("owl.v1.transport.sendgrid", server.baseUrl + "email/")
    }

    fun stop() {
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
        // The wait is bounded at 20 s. If neither callback has come by then, checkNotNull throws
        // "no callback".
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
        // check throws IllegalStateException when activation reports an error.
        check(run(provider) { provider.activate(STONE_CODE) })
    }

    const val STONE_CODE = "123456789"

    /** The keys an app passes; the acquirer stand-in's other users know the same ones. */
    val KEYS = mapOf(
        StoneKeyType.HMAC_KEY to "client-key", StoneKeyType.HMAC_SALT to "salt", StoneKeyType.OWL_EMAIL_KEY to "owl-key",
        StoneKeyType.QRCODE_AUTHORIZATION to "qr-auth", StoneKeyType.QRCODE_PROVIDERID to "qr-provider"
    )

    /** A credit sale of [amount] cents with the card the terminal holds ("chip", "stripe", ...), ready to run. */
    fun pay(
        card: String, amount: String = "1000", type: TypeOfTransactionEnum = TypeOfTransactionEnum.CREDIT,
        user: UserModel = Stone.sessionApplication.userModelList.first { it.stoneCode == STONE_CODE }
    ): Pair<PosTransactionProvider, TransactionObject> {
        System.setProperty("selvetix.terminal.card", card)
        val transaction = TransactionObject().apply {
            // The amount is a string of cents: "1000" is 10.00.
            this.amount = amount
            typeOfTransaction = type
            instalmentTransaction = InstalmentTransactionEnum.ONE_INSTALMENT
        }
        return PosTransactionProvider(context, transaction, user) to transaction
    }

    /** Plays the payer (or the order's expiry): settles the next payment order the acquirer creates. */
    fun payOrderWhenCreated(status: String = "PAID"): Thread {
        // These are the order ids present before the sale. Only an order created after this
        // snapshot is settled.
        val known = server.orders.keys.toSet()
        return kotlin.concurrent.thread {
            while ((server.orders.keys - known).isEmpty()) Thread.sleep(20)
            Thread.sleep(300)
            // single() throws if more than one new order has appeared.
            server.setOrderStatus((server.orders.keys - known).single(), status)
        }
    }

    /** A chip sale the acquirer approved, as the payment provider stored it; a delayed capture waits for its capture. */
    fun approvedPayment(delayCapture: Boolean = false): TransactionObject {
        val (provider, transaction) = pay("chip")
        // With isCapture false the sale is authorised but left for a later capture.
        transaction.isCapture = !delayCapture
        check(run(provider))
        // The !! throws when no stored row is found under idFromBase.
        return TransactionDAO(context).findTransactionWithId(transaction.idFromBase)!!
    }
}
