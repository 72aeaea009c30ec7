/*
 * Converts addresses both ways between the SDK model and the data-container model; slots with no
 * SDK counterpart are sent as empty strings, and the SDK's distric is filled from state on the way
 * back.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.merchant.Address

fun (stone.user.Address).toDataContainerAddress(): Address = Address(
        this@toDataContainerAddress.street,
        this@toDataContainerAddress.doorNumber,
        "",
        this@toDataContainerAddress.neighborhood,
        "",
        this@toDataContainerAddress.city,
        this@toDataContainerAddress.distric
)

fun (Address).toSdkAddress(): stone.user.Address = stone.user.Address().apply {
    this.city = this@toSdkAddress.city
    this.distric = this@toSdkAddress.state
    this.doorNumber = this@toSdkAddress.number
    this.neighborhood = this@toSdkAddress.neighborhood
    this.street = this@toSdkAddress.street
}
