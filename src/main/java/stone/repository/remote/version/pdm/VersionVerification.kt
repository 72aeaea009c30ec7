package stone.repository.remote.version.pdm

/** Body of a version check request. */
data class VersionVerificationRequest(
    val serialNumber: String,
    val stoneCode: String,
    val terminalModel: String,
    val currentVersion: String
)

/** Reply of a version check: the backup (lowest allowed) and the new version. */
data class VersionVerificationResponse(val success: Boolean, val pdmData: PdmData?) {
    /**
     * Either release or its version text may be null, so each must be checked before it is read.
     */
    data class PdmData(val newVersion: Release?, val backupVersion: Release?)
    data class Release(val version: String?)
}
