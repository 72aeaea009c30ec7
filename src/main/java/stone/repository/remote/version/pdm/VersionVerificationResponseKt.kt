/*
 * Reads nested version strings from a response, yielding an empty string whenever any link is
 * null.
 */
package stone.repository.remote.version.pdm

fun VersionVerificationResponse.getNewVersion(): String {
    return pdmData?.newVersion?.version ?: ""
}

fun VersionVerificationResponse.getBackupVersion(): String {
    return pdmData?.backupVersion?.version ?: ""
}
