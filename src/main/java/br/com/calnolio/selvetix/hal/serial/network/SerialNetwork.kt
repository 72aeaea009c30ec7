package br.com.calnolio.selvetix.hal.serial.network

import br.com.calnolio.selvetix.hal.api.network.ApnInfo
import br.com.calnolio.selvetix.hal.api.network.Network

/**
 * The phone's own network is not managed through a Bluetooth pinpad: APN and mobile data calls
 * answer false.
 */
class SerialNetwork(properties: Map<String, Any>) : Network(properties) {
    /**
     * Answers false without changing anything.
     */
    override fun configureApn(apnInfo: ApnInfo): Boolean = false
    override fun enableMobileNetwork(isEnabled: Boolean): Boolean = false
}
