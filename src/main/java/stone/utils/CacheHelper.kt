/*
 * Stores and reads Long, String and Boolean values in a private SharedPreferences file named
 * "SDKMobile". Each save opens its own editor and commits one key. The companion keys name the
 * entries that VersionHelper keeps between runs.
 */
package stone.utils

import android.content.Context
import android.content.SharedPreferences

class CacheHelper(val mContext: Context) : CacheHelperContract {

    var sharedPreferences: SharedPreferences =
        mContext.getSharedPreferences("SDKMobile", Context.MODE_PRIVATE)

    override fun save(key: String, value: Long) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putLong(key, value)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after save sees the new value.
        editor.apply()
    }

    override fun save(key: String, value: String) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    override fun save(key: String, value: Boolean) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Missing keys fall back to fixed defaults: an empty string here, -1 for longs and false for
     * booleans.
     */
    override fun readString(key: String): String = sharedPreferences.getString(key, "") ?: ""

    override fun readLong(key: String): Long = sharedPreferences.getLong(key, -1)

    override fun readBoolean(key: String): Boolean = sharedPreferences.getBoolean(key, false)

    companion object {
        val KEY_REQUEST_SUCCEEDED = "requestSucceeded"
        val KEY_TIMESTAMP = "timestampVersionUpdated"
        val KEY_REQUIRED_VERSION = "requiredVersion"
        val KEY_RECOMMENDED_VERSION = "recommendedVersion"
    }
}
