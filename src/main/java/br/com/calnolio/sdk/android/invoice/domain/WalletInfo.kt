package br.com.calnolio.sdk.android.invoice.domain

/**
 * The wallet provider's credentials for the payment order server.
 */
data class WalletInfo(val authorizationKey: String, val walletId: String)
