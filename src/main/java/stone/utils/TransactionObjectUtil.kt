/*
 * True when any one of the four sub-merchant fields is neither null nor empty.
 */
package stone.utils

import stone.database.transaction.TransactionObject

fun TransactionObject.containsSubMerchantData(): Boolean = this.let {
    !it.subMerchantAddress.isNullOrEmpty() ||
            !it.subMerchantCategoryCode.isNullOrEmpty() ||
            !it.subMerchantRegisteredIdentifier.isNullOrEmpty() ||
            !it.subMerchantTaxIdentificationNumber.isNullOrEmpty()
}
