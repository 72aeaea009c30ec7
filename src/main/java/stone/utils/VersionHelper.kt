/*
 * Decides whether the local SDK version meets the required and recommended versions. All work
 * happens in the constructor: when the cached result has expired it calls the remote repository
 * and caches the answer, otherwise it loads the cached strings, so both fields are set once
 * construction returns. Comparison parses each string into major, minor and patch numbers.
 */
package stone.utils

import android.accounts.NetworkErrorException
import java.io.IOException
import stone.repository.remote.version.RemoteVersionRepository
import stone.user.UserModel

class VersionHelper @Throws(NetworkErrorException::class, IOException::class) constructor(
    private val userModel: UserModel,
    private val localVersion: String,
    private val cacheHelper: CacheHelperContract,
    private val remoteVersionRepository: RemoteVersionRepository
) {
    /**
     * Windows in seconds, matching timestamps taken as currentTimeMillis / 1000.
     */
    private val DAY_IN_SECONDS = 86400
    private val HALF_DAY_IN_SECONDS = 43200
    lateinit var requiredVersion: String
        private set
    lateinit var recommendedVersion: String
        private set

    class Version {
        var major: Int = 0
        var minor: Int = 0
        var patch: Int = 0
        var preRelease: String? = null
    }

    init {
        if (sessionIsExpired()) {
            getVersionsOnPDM()
            // These writes happen only after the remote call returns; an exception skips them and
            // propagates from the constructor.
            cacheHelper.save(CacheHelper.KEY_REQUEST_SUCCEEDED, true)
            cacheHelper.save(CacheHelper.KEY_RECOMMENDED_VERSION, recommendedVersion)
            cacheHelper.save(CacheHelper.KEY_REQUIRED_VERSION, requiredVersion)
        } else {
            // A key that was never stored reads as "", which versionParse turns into 0.0.0, so any
            // local version passes against it.
            recommendedVersion = cacheHelper.readString(CacheHelper.KEY_RECOMMENDED_VERSION)
            requiredVersion = cacheHelper.readString(CacheHelper.KEY_REQUIRED_VERSION)
        }
    }

    val isRecommendedVersion: Boolean
        get() = isVersionUpdated(recommendedVersion)

    val isRequiredVersion: Boolean
        get() = isVersionUpdated(requiredVersion)

    private fun sessionIsExpired(): Boolean {
        // A missing timestamp reads as -1, so the first check is always expired: now > -1 + 86400.
        val lastRequestTimestamp = cacheHelper.readLong(CacheHelper.KEY_TIMESTAMP)
        val timestampNow = System.currentTimeMillis() / 1000

        return when {
            timestampNow > lastRequestTimestamp + DAY_IN_SECONDS -> true
            // With the success flag false, including when it was never stored, a 12-hour window
            // applies: a last request at 1000 expires after 44200.
            !cacheHelper.readBoolean(CacheHelper.KEY_REQUEST_SUCCEEDED) && timestampNow > lastRequestTimestamp + HALF_DAY_IN_SECONDS -> true
            else -> false
        }
    }

    @Throws(NetworkErrorException::class, IOException::class)
    private fun getVersionsOnPDM() {
        // The timestamp is saved before the call, so a failed request still starts a new window.
        saveRequestTimestamp()
        remoteVersionRepository
            .checkCurrentVersion(
                localVersion,
                "Mobile",
                userModel.stoneCode,
                "Mobile"
            ).apply {
                this@VersionHelper.requiredVersion = this.requiredVersion
                this@VersionHelper.recommendedVersion = this.recommendedVersion
            }
    }

    private fun saveRequestTimestamp() {
        val timestamp = System.currentTimeMillis() / 1000
        cacheHelper.save(CacheHelper.KEY_TIMESTAMP, timestamp)
    }

    /**
     * Compares major, then minor, then patch: 2.3.1 against 2.4.0 returns false, 3.0.0 against
     * 2.9.9 returns true, and equal versions return true.
     */
    private fun isVersionUpdated(compareVersion: String): Boolean {
        val localCut = versionParse(localVersion)
        val onlineCut = versionParse(compareVersion)
        if (localCut.major > onlineCut.major) {
            return true
        } else if (localCut.major >= onlineCut.major && localCut.minor > onlineCut.minor) {
            return true
        } else if (localCut.major >= onlineCut.major && localCut.minor >= onlineCut.minor) {
            if (localCut.patch >= onlineCut.patch) {
                return true
            }
        }
        return false
    }

    private fun versionParse(version: String): Version {
        val versionCut: Version = Version()

        // Needs three dot-separated numbers before the first hyphen; the text after the last
        // hyphen becomes preRelease, which comparison ignores.
        if (version.contains("-")) {
            val list = version.split("-").first().split(".")

            versionCut.preRelease = version.split("-").last()
            versionCut.major = list[0].toInt()
            versionCut.minor = list[1].toInt()
            versionCut.patch = list[2].toInt()
        } else if (version.contains(".")) {
            val list = version.split(".")

            when {
                // Parts past the third are ignored and missing ones stay 0, so "2.1" parses as
                // 2.1.0.
                list.size >= 3 -> {
                    versionCut.major = list[0].toInt()
                    versionCut.minor = list[1].toInt()
                    versionCut.patch = list[2].toInt()
                }
                list.size == 2 -> {
                    versionCut.major = list[0].toInt()
                    versionCut.minor = list[1].toInt()
                }
                list.size == 1 -> {
                    versionCut.major = list[0].toInt()
                }
            }
        } else {
            versionCut.major = version.toIntOrNull() ?: 0
        }
        return versionCut
    }

    fun getOutdatedErrorMessage(): String {
        return "Your SDK version is below the minimum required, update to the newest available.\nYour version: $localVersion\nRequired : $requiredVersion\nRecommended : $recommendedVersion"
    }

    fun getOutdatedWarningMessage(): String {
        return "Your SDK is outdated, there is a new version available.\nYour version: $localVersion\nRequired : $requiredVersion\nRecommended : $recommendedVersion"
    }
}
