/*
 * Card data for authorization. magStripeData and iccData are both nullable, so consumers must
 * check which one is present before using its track or EMV fields.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.request.card

interface ApiCard {
    val pan: String
    val expiryDate: String
    val sequenceNumber: String
    val cardHolderName: String
    val entryMode: ApiEntryModeEnum
    val authenticationMode: ApiAuthenticationModeEnum
    val magStripeData: ApiMagStripeData?
    val iccData: ApiIccData?
}

interface ApiMagStripeData {
    val securityCode: String?
    val magTrack1: String
    val magTrack2: String
    val magTrack3: String
}

interface ApiIccData {
    val iccTrack2: String
    val emvData: String
}
