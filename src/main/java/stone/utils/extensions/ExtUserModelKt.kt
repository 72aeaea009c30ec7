/*
 * Copies merchant data from an activation response onto a UserModel. Address fields are written
 * into the existing merchantAddress object, and the identifiers and name are set on the model
 * itself.
 */
package stone.utils.extensions

import br.com.calnolio.sdk.android.activation.domain.model.api.response.Merchant
import stone.user.UserModel

fun UserModel.fillActivationMerchant(merchant: Merchant) {
    this.merchantAddress.apply {
        // The state goes into distric. When addressInfo is null, every address field is set to
        // null and any earlier values are overwritten.
        distric = merchant.addressInfo?.state
        street = merchant.addressInfo?.street
        neighborhood = merchant.addressInfo?.neighborhood
        city = merchant.addressInfo?.city
        doorNumber = merchant.addressInfo?.number
    }
    // saleAffiliationKey takes the merchant's merchantId.
    this.saleAffiliationKey = merchant.merchantId
    this.affiliationKey = merchant.affiliationKey
    this.merchantDocumentNumber = merchant.taxIdentification.number
    this.merchantName = merchant.name
}
