package stone.repository.domain.version

/** The SDK versions the version service asks for: the lowest allowed and the newest. */
data class VersionVerification(val requiredVersion: String, val recommendedVersion: String)
