/*
 * Returns the stored sale affiliation key after passing it through String.decrypt, or null when no
 * key is stored.
 */
package stone.utils.extensions

import stone.database.transaction.TransactionObject

fun TransactionObject.getDecryptedSaleAffiliationKey(): String? {
    return this.saleAffiliationKey?.decrypt()
}
