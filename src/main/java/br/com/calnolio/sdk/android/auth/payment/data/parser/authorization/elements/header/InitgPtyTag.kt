/*
 * Writes the InitgPty element from app info. Its short name joins the app's internal name with a
 * version suffix, and the package name follows as the identifier.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.header

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.IdTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.ShrtNmTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiAppInfo
import org.xmlpull.v1.XmlSerializer

class InitgPtyTag(
    private val shrtNmTag: ShrtNmTag = ShrtNmTag(),
    private val idTag: IdTag = IdTag()
) : AbstractTag<ApiAppInfo>() {

    override fun serialize(xml: XmlSerializer, data: ApiAppInfo?) {
        openAndCloseTag(xml, TAG) {
            shrtNmTag.serialize(xml, buildShortName(data))
            idTag.serialize(xml, data?.packageName)
        }
    }

    // Truncates the internal name so that name plus version suffix fits MAX_SHORTNAME_SIZE
    private fun buildShortName(appInfo: ApiAppInfo?): String? {
        // With no app info, both the short name and the package name passed to the child tags are
        // null.
        appInfo ?: return null

        val versionTag = " v${appInfo.version}"
        // Example: a 40-character name with version 1.2.3 gets the 7-character suffix " v1.2.3".
        // Since 47 exceeds 35, the name is cut to 28 characters, giving exactly 35 in total.
        val internalName = if (appInfo.internalName.length + versionTag.length > MAX_SHORTNAME_SIZE) {
            appInfo.internalName.substring(0, (MAX_SHORTNAME_SIZE - versionTag.length))
        } else {
            appInfo.internalName
        }

        return internalName + versionTag
    }

    companion object {
        private const val TAG = "InitgPty"
        const val MAX_SHORTNAME_SIZE = 35
    }
}
