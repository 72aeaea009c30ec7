/*
 * Checks under Robolectric how VersionHelper answers from the cached version check. cached()
 * writes a timestamp, a success flag, required 1.2.3 and recommended 2.0.0 into the shared
 * CacheHelper, and helper() builds a VersionHelper that reads them for a given local version.
 */
package stone.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stone.repository.remote.version.RemoteVersionRepository
import stone.user.UserModel

@RunWith(RobolectricTestRunner::class)
class VersionHelperTest {
    private val cache = CacheHelper(RuntimeEnvironment.getApplication())
    /**
     * Whole seconds since the epoch, read anew on each use, as the tests store KEY_TIMESTAMP.
     */
    private val now get() = System.currentTimeMillis() / 1000

    private fun helper(local: String) = VersionHelper(UserModel(), local, cache, RemoteVersionRepository())

    private fun cached(secondsAgo: Long, succeeded: Boolean) {
        cache.save(CacheHelper.KEY_TIMESTAMP, now - secondsAgo)
        cache.save(CacheHelper.KEY_REQUEST_SUCCEEDED, succeeded)
        cache.save(CacheHelper.KEY_REQUIRED_VERSION, "1.2.3")
        cache.save(CacheHelper.KEY_RECOMMENDED_VERSION, "2.0.0")
    }

    @Test
    fun freshCacheAnswersWithoutAskingTheServer() {
        cached(secondsAgo = 3600, succeeded = true)
        val helper = helper("1.2.3-beta")
        assertTrue(helper.isRequiredVersion)
        assertFalse(helper.isRecommendedVersion)
        assertFalse(helper("1.1.9").isRequiredVersion)
        // 1.10.0 meets 1.2.3 only if the parts compare as numbers, since 10 > 2; a string
        // comparison would rank it lower.
        assertTrue(helper("1.10.0").isRequiredVersion)
    }

    @Test
    fun aFailedRequestIsRetriedOnlyAfterHalfADay() {
        cached(secondsAgo = 3600, succeeded = false)
        assertEquals("1.2.3", helper("1.0.0").requiredVersion)

        // 43200 s is 12 hours, so a failure 12 h 1 min old is no longer answered from the cache.
        cached(secondsAgo = 43200 + 60, succeeded = false)
        // The version service is asked (and is not reachable here); the attempt is stamped first.
        assertTrue(runCatching { helper("1.0.0") }.isFailure)
        assertTrue(now - cache.readLong(CacheHelper.KEY_TIMESTAMP) < 5)
    }
}
