/*
 * Drives ActiveApplicationProvider against the acquirer server through SdkStand, which starts the
 * SDK before each test and stops Koin after it. The first test activates SdkStand.STONE_CODE and
 * checks that the merchant appears in the session. It then restarts the SDK to show the merchant
 * was stored, and finally deactivates it. The second test checks that codes of the wrong length,
 * or codes the server does not know, are refused without adding a merchant.
 */
package stone.providers

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.StoneStart
import stone.application.enums.ErrorsEnum
import stone.utils.Stone

@RunWith(RobolectricTestRunner::class)
class ActiveApplicationProviderTest {
    @Before
    fun setUp() { SdkStand.start() }

    @After
    fun tearDown() = SdkStand.stop()

    @Test
    fun activateSavesTheMerchantAndDeactivateRemovesIt() {
        SdkStand.activate()
        val user = Stone.sessionApplication.userModelList.single()
        assertEquals("SAK123" to "Padaria Central", user.saleAffiliationKey to user.merchantName)
        // The server keeps every request it received, so a path starting with "activation" shows
        // that the code was sent to it.
        assertTrue(SdkStand.server.received.any { it.path.startsWith("activation") })
        // Saved in the data container: a new start finds it.
        StoneStart.sdkKoinStarter.stopKoin()
        // The new start rebuilds the session from storage alone, because Koin and its objects were
        // dropped just before.
        SdkStand.start()
        assertTrue(Stone.sessionApplication.userModelList.any { it.stoneCode == SdkStand.STONE_CODE })

        val provider = ActiveApplicationProvider(SdkStand.context)
        // deactivate runs inside SdkStand.run, which waits for the callback the provider reports
        // through.
        assertTrue(SdkStand.run(provider) { provider.deactivate(SdkStand.STONE_CODE) })
        assertTrue(Stone.sessionApplication.userModelList.none { it.stoneCode == SdkStand.STONE_CODE })
    }

    @Test
    fun codesOfWrongLengthOrUnknownAreRefused() {
        val short = ActiveApplicationProvider(SdkStand.context)
        // A five-character code, shorter than the nine characters of STONE_CODE, yields
        // INVALID_STONECODE followed by GENERIC_ERROR, in that order.
        assertFalse(SdkStand.run(short) { short.activate("12345") })
        assertEquals(listOf(ErrorsEnum.INVALID_STONECODE, ErrorsEnum.GENERIC_ERROR), short.listOfErrors)

        val unknown = ActiveApplicationProvider(SdkStand.context)
        // A nine-digit code the server has no merchant for fails and leaves the session without
        // any merchant.
        assertFalse(SdkStand.run(unknown) { unknown.activate("999999999") })
        assertTrue(Stone.sessionApplication.userModelList.isEmpty())
    }
}
