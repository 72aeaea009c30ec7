package stone.providers.model.activation

import android.content.Context
import android.os.Build
import br.com.calnolio.sdk.android.activation.domain.model.api.request.PinPadInfo
import stone.utils.Stone

/**
 * The terminal an activation is made on: the POS device when there is one, else the phone
 * ("Mobile" has no serial number).
 */
class ActivationPinPadInfo(context: Context) : PinPadInfo {
    /**
     * The device and its details are read once, when the object is built.
     */
    private val device = Stone.getSelveTixDevice()
    override val manufacturer: String = device.getSelveTixManufacturer()
    /**
     * Off a POS device this is the phone's Build.MODEL. A POS device with no device info gives an
     * empty model.
     */
    override val model: String = if (device.isSelveTix()) device.getSelveTixDeviceInfo()?.fullDeviceName ?: "" else Build.MODEL
    override val serialNumber: String = device.getSelveTixSerialNumber()
}
