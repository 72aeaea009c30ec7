/*
 * Holds the log tag shared by this merchant repository package.
 */
package stone.repository.merchant

internal const val TAG = "MerchantRepositoryImpl"
