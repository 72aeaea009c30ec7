/*
 * Builds authorisation requests with XmlBuilder straight from pinpad answers and a sale, with no
 * server or SDK start. The answers are made by the gcr, goc and gpn helpers and the card constants
 * in stone.providers.commands. The tests cover a chip read with online PIN, a stripe read with a
 * GPN PIN and a CVV, and a chip read with offline PIN. A last test covers how each instalment
 * choice maps to an instalment type and a number of payments.
 */
package stone.providers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.application.xml.classes.AuthorisationRequestData
import stone.application.xml.enums.AccountTypeEnum
import stone.application.xml.enums.AuthenticationMethodCodeEnum
import stone.application.xml.enums.InstalmentTypeEnum
import stone.application.xml.enums.PoiCardDataReadingCodeEnum
import stone.database.transaction.TransactionObject
import stone.providers.commands.KSN
import stone.providers.commands.PAN
import stone.providers.commands.PIN_BLOCK
import stone.providers.commands.TRACK1
import stone.providers.commands.TRACK2
import stone.providers.commands.gcr
import stone.providers.commands.goc
import stone.providers.commands.gpn
import stone.providers.commands.gcr.GcrResponseCommand
import stone.providers.commands.goc.GocResponseCommand
import stone.providers.commands.gpn.GpnResponseCommand
import stone.utils.PinpadObject

/** The authorisation request XmlBuilder builds from the pinpad's card read and the sale. */
@RunWith(RobolectricTestRunner::class)
class XmlBuilderTest {

    /**
     * By default the sale is a credit sale of "1050" with one instalment, card sequence number
     * "01" and no CVV. Tests override only the instalments, the type or the CVV.
     */
    private fun sale(instalments: InstalmentTransactionEnum = InstalmentTransactionEnum.ONE_INSTALMENT,
                     type: TypeOfTransactionEnum = TypeOfTransactionEnum.CREDIT, cvv: String? = null) =
        TransactionObject().apply {
            amount = "1050"
            typeOfTransaction = type
            instalmentTransaction = instalments
            initiatorTransactionKey = "itk"
            cardSequenceNumber = "01"
            this.cvv = cvv
        }

    /**
     * GOC and GPN are optional: passing null gives the builder no command of that kind. The helper
     * returns only the inner authorisationRequest part of the result.
     */
    private fun request(gcr: String, goc: String?, gpn: String?, sale: TransactionObject = sale()): AuthorisationRequestData =
        XmlBuilder().createAuthorisationRequest("App", "1.0", GcrResponseCommand(gcr), goc?.let { GocResponseCommand(it) },
            gpn?.let { GpnResponseCommand(it) }, sale, PinpadObject("PAX", "00:11")).data.authorisationRequest

    @Test
    fun chipRequestCarriesPanExpiryTrack2EmvDataAndOnlinePin() {
        // This is a chip read: card type 3, no first track and a GOC with online PIN, but no GPN.
        val request = request(gcr(3, "", TRACK2), goc(pinOnline = true), null)
        val card = request.environment.card.plainCardData

        assertEquals(PoiCardDataReadingCodeEnum.ICC, request.contextData.paymentContext.cardDataEntryMode)
        assertEquals(PAN, card.pan)
        // The track holds "3012" after the '=', read as year 30 and month 12, and the request
        // writes it as "2030-12".
        assertEquals("2030-12", card.expiryDate)
        // Only track 2 is sent, because the first track is empty in this read.
        assertEquals(listOf(2 to TRACK2), card.trackData.map { it.trackNumber to it.trackValue })
        assertEquals("01", card.cardSequenceNumber)
        val details = request.transaction.transactionDetails
        // The ICC data is the EMV string that goc carries by default.
        assertEquals("9F2701809F3602", details.iccRelatedData)
        assertEquals(AccountTypeEnum.CreditCard, details.accountType)
        // The amount passes through unchanged as "1050", and the currency is expected to be 986.
        assertEquals("1050", details.totalAmount)
        assertEquals(986, details.currency)
        val authentication = request.environment.cardholderIdentification.authentication
        assertEquals(AuthenticationMethodCodeEnum.OnLinePIN, authentication.authenticationMethod)
        val envelope = authentication.cardholderOnLinePIN.encryptedPINBlock.envelopedData
        assertEquals(PIN_BLOCK, envelope.encryptedContent.encryptedData)
        // The 20-character KSN is split in two: its first 10 characters become the derivation
        // identification and the last 10 the encrypted key.
        assertEquals(KSN.substring(10), envelope.recipient.kek.encryptedKey)
        assertEquals(KSN.substring(0, 10), envelope.recipient.kek.kekIdentification.derivationIdentification)
    }

    @Test
    fun stripeRequestCarriesBothTracksTheGpnPinAndTheCvvButNoChipData() {
        // This is a stripe read, card type 0, with an empty PAN field, so the PAN must come from
        // the tracks. It is a DEBIT sale with CVV "123", and its PIN comes from a GPN, since there
        // is no GOC.
        val request = request(gcr(0, TRACK1, TRACK2, pan = ""), null, gpn(),
            sale(type = TypeOfTransactionEnum.DEBIT, cvv = "123"))
        val card = request.environment.card.plainCardData

        assertEquals(PoiCardDataReadingCodeEnum.MagneticStripe, request.contextData.paymentContext.cardDataEntryMode)
        assertEquals(PAN, card.pan)
        assertEquals("2030-12", card.expiryDate)
        assertEquals(listOf(1 to TRACK1, 2 to TRACK2), card.trackData.map { it.trackNumber to it.trackValue })
        assertEquals("123", card.cardSecurityCode.cscValue)
        // The sale holds sequence number "01", yet the stripe request leaves it out, and it
        // carries no ICC data.
        assertNull(card.cardSequenceNumber)
        assertNull(request.transaction.transactionDetails.iccRelatedData)
        // DEBIT maps to a Checking account, while CREDIT maps to CreditCard in the chip test.
        assertEquals(AccountTypeEnum.Checking, request.transaction.transactionDetails.accountType)
        assertEquals(PIN_BLOCK, request.environment.cardholderIdentification.authentication
            .cardholderOnLinePIN.encryptedPINBlock.envelopedData.encryptedContent.encryptedData)
    }

    @Test
    fun offlinePinChipIgnoresTheGpnPin() {
        // The GOC says the PIN is not online, so the method is OfflinePIN even though a GPN with a
        // PIN block is supplied.
        val request = request(gcr(3, "", TRACK2), goc(pinOnline = false), gpn())

        assertEquals(AuthenticationMethodCodeEnum.OfflinePIN,
            request.environment.cardholderIdentification.authentication.authenticationMethod)
    }

    @Test
    fun instalmentsGiveTheirTypeAndNumberOfPayments() {
        // Four sales differ only in instalments, and each is read back as an instalment type
        // paired with a number of payments.
        val sent = listOf(InstalmentTransactionEnum.ONE_INSTALMENT, InstalmentTransactionEnum.THREE_INSTALMENT_NO_INTEREST,
            InstalmentTransactionEnum.TWO_INSTALMENT_WITH_INTEREST, InstalmentTransactionEnum.TWELVE_INSTALMENT_WITH_INTEREST)
            .map { request(gcr(3, "", TRACK2), null, null, sale(it)).transaction.transactionDetails.recurringTransaction }
            .map { it.instalmentType to it.totalNumberOfPayments }

        // One instalment gives None with 0 payments. Three without interest gives Merchant with 3.
        // Two and twelve with interest give Issuer with 2 and 12.
        assertEquals(listOf(InstalmentTypeEnum.None to 0, InstalmentTypeEnum.Merchant to 3,
            InstalmentTypeEnum.Issuer to 2, InstalmentTypeEnum.Issuer to 12), sent)
    }
}
