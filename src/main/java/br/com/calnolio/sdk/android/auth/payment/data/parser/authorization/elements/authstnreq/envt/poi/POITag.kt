/*
 * Writes the POI element of the environment block: the platform name as SysNm, then the pin pad
 * info passed to CmpntTag.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.poi

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.SysNmTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

/**
 * Envt > POI
 *
 * ```
 * <POI>
 *     <SysNm>...</SysNm>
 *     <Cmpnt>...</Cmpnt>
 * </POI>
 * ```
 */
internal class POITag(
    private val systemName: SysNmTag = SysNmTag(),
    private val component: CmpntTag = CmpntTag(),
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        openAndCloseTag(xml, TAG) {
            systemName.serialize(xml, data?.platformName)
            // Only the pinPadInfo part of the request is passed on. A null request or a null
            // pinPadInfo reaches CmpntTag as null, and CmpntTag still makes its wrapper and child
            // calls.
            component.serialize(xml, data?.pinPadInfo)
        }
    }

    companion object {

        private const val TAG = "POI"
    }
}
