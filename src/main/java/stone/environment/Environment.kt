package stone.environment

/**
 * Environments the SDK runs against; the names are those of the data container's environment.
 */
enum class Environment {
    /**
     * AuthorizeFactory builds property keys from these names, lowercased and with '_' turned into
     * '-'. Renaming a constant changes the key looked up.
     */
    PRODUCTION,
    CERTIFICATION,
    SANDBOX,
    INTERNAL_HOMOLOG,
    STAGING
}
