/*
 * Checks that StoneStart.init hands back the merchants the data container already holds, or null
 * when there are none, and that the boot it starts reports its outcome to the startup listener.
 * Before each test the session and the initialized flag are cleared, and a listener is registered
 * that appends "success" or "error" to events. Each test then calls init and polls the main looper
 * until an event shows up. tearDown stops Koin and reinstalls the key store provider, so the next
 * test begins with an empty container and a working key store.
 */
package stone.application

import android.os.Looper
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stone.repository.merchant.MerchantRepository
import stone.user.UserModel
import stone.utils.Stone
import stone.utils.keys.StoneKeyType
import standin.keystore.AndroidKeyStoreProvider
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class StoneStartTest {
    /**
     * Every key type gets its own non-empty value, such as "key-HMAC_KEY", so init receives an
     * entry for each type.
     */
    private val keys = StoneKeyType.values().associateWith { "key-$it" }
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        // Clears the session and the initialized flag that an earlier test may have left set, so
        // each test boots from the beginning.
        Stone.sessionApplication = null
        StoneStart.SDKInitialized = false
        StoneStart.setSDKStartupListener(object : StoneStart.OnInitializeListener {
            override fun onSuccess() { events += "success" }
            override fun onError() { events += "error" }
        })
    }

    @After
    fun tearDown() {
        StoneStart.sdkKoinStarter.stopKoin()
        // Puts the key store provider back after bootErrorReachesTheListener has removed it from
        // Security.
        AndroidKeyStoreProvider.install()
    }

    /** Lets the boot steps, which post to the main looper, finish. */
    private fun awaitBoot() {
        // The wait is capped at 5 seconds. If no event arrives, the loop ends and the assertion on
        // events fails instead of the test hanging.
        val end = System.currentTimeMillis() + 5000
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Sleeping lets background work post its steps, and idle then runs what has been
            // posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun initWithNoMerchantReturnsNullAndBoots() {
        val context = installDataContainer()
        assertNull(StoneStart.init(context, keys))
        awaitBoot()
        // Exactly one event is expected, so a boot that reported twice would fail here too.
        assertEquals(listOf("success"), events)
    }

    @Test
    fun bootErrorReachesTheListener() {
        // With no key store on the host the security step fails.
        Security.removeProvider("AndroidKeyStore")
        StoneStart.init(installDataContainer(), keys)
        awaitBoot()
        assertEquals(listOf("error"), events)
    }

    @Test
    fun initReturnsTheSavedMerchant() {
        val context = installDataContainer()
        // The merchant is saved through a Koin started by hand, and Koin is stopped again before
        // init. The merchant therefore reaches init only through what the data container stored.
        StoneStart.sdkKoinStarter.start(context)
        StoneStart.sdkKoinStarter.get().get<MerchantRepository>().save(UserModel().apply {
            stoneCode = "123456789"
            saleAffiliationKey = "sak"
            affiliationKey = "ak"
            merchantName = "Loja"
            merchantDocumentNumber = "12345678901"
            merchantAddress.apply { street = "Rua A"; doorNumber = "1"; neighborhood = "Centro"; city = "Rio"; distric = "RJ" }
        })
        StoneStart.sdkKoinStarter.stopKoin()

        // The !! fails the test if init returns null even though a merchant was saved.
        val users = StoneStart.init(context, keys)!!
        awaitBoot()
        assertEquals(listOf("123456789"), users.map { it.stoneCode })
        assertEquals("Loja", users[0].merchantName)
    }
}
