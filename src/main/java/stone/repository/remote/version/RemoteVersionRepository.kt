/*
 * Asks a remote release service for the versions available to a terminal. It posts the serial
 * number, stoneCode, model and current version as JSON to GetLatestReleases. The reply is parsed
 * with Gson into a VersionVerification holding the backup and new version strings.
 */
package stone.repository.remote.version

import android.accounts.NetworkErrorException
import com.google.gson.Gson
import java.io.IOException
import stone.network.NetworkConnector
import stone.repository.domain.version.VersionVerification
import stone.repository.remote.version.pdm.VersionVerificationRequest
import stone.repository.remote.version.pdm.VersionVerificationResponse
import stone.repository.remote.version.pdm.getBackupVersion
import stone.repository.remote.version.pdm.getNewVersion

class RemoteVersionRepository {

    private val gson = Gson()

    private val PDM_URL = "null"

    @Throws(NetworkErrorException::class, IOException::class)
    fun checkCurrentVersion(currentVersion : String, serialNumber : String, stoneCode : String, terminalModel : String): VersionVerification {
        val versionVerificationRequest = VersionVerificationRequest(
                serialNumber = serialNumber,
                stoneCode = stoneCode,
                terminalModel = terminalModel,
                currentVersion = currentVersion
        )

        val response = NetworkConnector.post(PDM_URL + "/GetLatestReleases",
                gson.toJson(versionVerificationRequest),
                NetworkConnector.MediaTypes.JSON)

        val versionVerificationResponse = gson.fromJson(response, VersionVerificationResponse::class.java)

        // A reply with success false is thrown as NetworkErrorException, the same type declared
        // for connection problems, so callers cannot tell the two apart.
        if (!versionVerificationResponse.success) {
            throw NetworkErrorException("Connection Error")
        }
        // Either string is empty when the reply lacks that version, because the extension getters
        // fall back to an empty string.
        val backupVersion = versionVerificationResponse.getBackupVersion()
        val newVersion = versionVerificationResponse.getNewVersion()
        return VersionVerification(backupVersion, newVersion)
    }
}
