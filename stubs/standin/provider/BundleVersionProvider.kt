// Stand-in for the bundle-version provider app: serves the installed bundle version, column
// bundleVersionId, from SQLite; whoever installs a bundle inserts its row.
package standin.provider

class BundleVersionProvider : SqliteProvider(
    "bundle_version.db",
    listOf("CREATE TABLE bundle_version (bundleVersionId TEXT NOT NULL)"),
    mapOf(null to "bundle_version")
)
