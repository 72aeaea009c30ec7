/*
 * Builds content URIs for paths under the terminal-settings provider's authority.
 */
package br.com.calnolio.selvetix.settings.client.domain.helper

import android.net.Uri

/**
 * Addresses the terminal-settings provider: content://AUTHORITY/type[/key].
 */
class UriHelper {
    /**
     * createUri("flag") gives the authority plus /Setting/flag. A null key leaves off the last
     * segment.
     */
    fun createUri(key: String? = null, type: String = "Setting"): Uri =
        Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(type)
            .apply { if (key != null) appendPath(key) }.build()

    companion object {
        const val AUTHORITY = "br.com.calnolio.selvetix.settings.provider"
    }
}
