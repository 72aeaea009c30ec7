/*
 * Supplies system and device metadata for requests: the bundle version comes from a content
 * provider query and the device details come from the HAL settings. Each source is read lazily on
 * the first access of its property and then cached for the life of the instance. Each property
 * access builds a fresh metadata object from the cached values.
 */
package br.com.calnolio.sdk.android.invoice.data.repository

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import br.com.calnolio.selvetix.hal.api.provider.DeviceProvider
import br.com.calnolio.selvetix.hal.api.settings.DeviceInfo
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.sdk.android.invoice.data.domain.request.MetadataInfoRequest

internal class MetadataRepository(
    private val context: Context,
    private val provider: DeviceProvider,
    private val contentResolver: ContentResolver,
    private val contentUri: Uri = CONTENT_URI
) {

    companion object {
        private const val AUTHORITY =
            "br.com.calnolio.selvetix.bundle-version-provider"
        /**
         * Default for contentUri; callers can pass another Uri to the constructor.
         */
        private val CONTENT_URI by lazy {
            Uri.parse("content://$AUTHORITY")
        }
        private const val INVALID_BUNDLE_VERSION = ""
        const val BUNDLE_VERSION_ID = "bundleVersionId"
    }

    private val settings: Settings by lazy {
        // Settings are created with the context under the KEY_CONTEXT key, and only when
        // deviceMetadata is first read.
        provider.getSettings(mapOf("KEY_CONTEXT" to context))
    }

    private val deviceInfo: DeviceInfo by lazy {
        settings.retrieveDeviceInfo()
    }

    private val bundleVersion by lazy {
        // Only the bundleVersionId column of the first row is read. A null cursor, an empty
        // result, a missing column or an UnsupportedOperationException all give the empty
        // fallback, and use closes the cursor.
        try {
            contentResolver.query(contentUri, null, null, null, null)?.use {
                if (it.moveToFirst()) {
                    it.getColumnIndex(BUNDLE_VERSION_ID).takeIf { id -> id >= 0 }
                        ?.run { it.getString(this) }
                        ?: ""
                } else {
                    ""
                }
            } ?: INVALID_BUNDLE_VERSION
        } catch (ex: UnsupportedOperationException) {
            INVALID_BUNDLE_VERSION
        }
    }

    val systemMetadata
        get() = MetadataInfoRequest.SystemMetadata(
            bundleVersionId = bundleVersion
        )

    val deviceMetadata
        get() = MetadataInfoRequest.DeviceMetadata(
            manufacturerName = deviceInfo.manufacturerName,
            manufacturerModel = deviceInfo.manufacturerModel,
            serialNumber = deviceInfo.serialNumber
        )

}
