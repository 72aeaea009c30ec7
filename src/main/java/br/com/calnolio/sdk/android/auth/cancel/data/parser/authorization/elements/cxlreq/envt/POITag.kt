package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.envt

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.SysNmTag
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiDeviceInfo
import org.xmlpull.v1.XmlSerializer

/**
 * Generates the `<POI>` tag containing the system name (`<SysNm>`).
 *
 * The system name combines the device model and serial number.
 *
 * @property systemName Tag responsible for the `<SysNm>` content.
 */
class POITag(
    private val systemName: SysNmTag = SysNmTag()
) : AbstractTag<ApiDeviceInfo>() {

    override fun serialize(xml: XmlSerializer, data: ApiDeviceInfo?): Unit = with(xml) {
        openAndCloseTag(xml, TAG) {
            systemName.serialize(xml, getSystemNameFromDeviceInfo(data))
        }
    }

    /**
     * A null device yields null rather than a string like "null - null"; SysNmTag receives null in
     * that case.
     */
    private fun getSystemNameFromDeviceInfo(deviceInfo: ApiDeviceInfo?): String? {
        return if (deviceInfo != null) {
            "${deviceInfo.model} - ${deviceInfo.serialNumber}"
        } else {
            null
        }
    }

    companion object {
        private const val TAG = "POI"
    }
}
