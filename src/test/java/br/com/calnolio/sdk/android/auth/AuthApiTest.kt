/*
 * Exercises the payment, cancellation, capture and reversal clients against an in-process acquirer
 * that `startAcquirer` returns, and checks both the parsed results and the request bodies the
 * acquirer records. `Payment` and `Original` each implement several request interfaces at once and
 * return themselves for the nested parts, so one object describes a whole request. `authorize` and
 * the inline `await` blocks turn each callback-based API call into a returned result, which the
 * tests cast to its success type. Payments made by one test are looked up again through the
 * server's `authorizations` map, keyed by acquirer transaction key, to check the status later
 * calls leave behind.
 */
package br.com.calnolio.sdk.android.auth

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.domain.CancellationApi
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationReason
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationRequest
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiDeviceInfo
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiTransactionInfo
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.CancelTransactionStatus
import br.com.calnolio.sdk.android.auth.capture.domain.CaptureApi
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.CaptureTransactionStatus
import br.com.calnolio.sdk.android.auth.payment.domain.PaymentApi
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiAppInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionContentTypeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionData
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiMerchantInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiPinPadInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiAuthenticationModeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiEntryModeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiIccData
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiInstalment
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiTransaction
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiTransactionTypeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.AuthTransactionStatus
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.PaymentData
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result
import br.com.calnolio.sdk.android.auth.revert.ReversionApi
import br.com.calnolio.sdk.android.auth.revert.domain.model.request.ApiReversionRequest
import br.com.calnolio.sdk.android.await
import br.com.calnolio.sdk.android.startAcquirer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result as CancelResult
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result as CaptureResult

@RunWith(RobolectricTestRunner::class)
class AuthApiTest {
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own acquirer, and
     * `stop` shuts it down afterwards.
     */
    private val server = startAcquirer()

    @After
    fun stop() = server.stop()

    /**
     * The `sak` argument becomes the merchant id. The tests use `SAK123` for a merchant the
     * acquirer accepts and `OTHER` for one it rejects. `initiatorId` is the key that the server
     * stores as `itk` for the authorization.
     */
    private class Payment(
        sak: String, override val initiatorId: String, override val isToCapture: Boolean = true,
        override val authenticationMode: ApiAuthenticationModeEnum = ApiAuthenticationModeEnum.BYPASS,
        override val expiryDate: String = "3012"
    ) :
        ApiRequest, ApiCard, ApiTransaction, ApiIccData, ApiInstalment {
        override val platformName = "POS-ANDROID"
        override val appInfo = object : ApiAppInfo {
            override val internalName = "Gula"
            override val version = "6.3.3"
            override val packageName = "com.lanlano.gula"
        }
        override val merchantInfo = object : ApiMerchantInfo {
            override val id = sak
            override val shortName = "Padaria"
        }
        override val encryptionData = object : ApiEncryptionData {
            override val encryptionContentType = ApiEncryptionContentTypeEnum.ENCRYPTED_DATA
            override val keyDerivationId = "KSN01"
            override val encryptedKey = "KEY01"
            override val encryptedData = "PINBLOCK01"
        }
        override val pinPadInfo = object : ApiPinPadInfo {
            override val manufacturer = "ACME"
            override val model = "P2"
            override val serialNumber = "SN42"
            override val versionNumber = "1.0"
        }
        // These members return the payment itself, so the transaction, card, installment and ICC
        // views all read this object's overrides, and changing one member changes every view that
        // exposes it.
        override val transaction = this
        override val card = this
        // The amount is sent as a string, and the first test expects the approved payment to echo
        // it unchanged.
        override val amount = "1050"
        override val installment = this
        override val isFallbackEnabled = false
        override val orderId = ""
        override val transactionType = ApiTransactionTypeEnum.CREDIT
        override val total = 1
        override fun hasInterest() = false
        override val pan = "4111111111111111"
        override val sequenceNumber = "01"
        override val cardHolderName = "ANA SILVA"
        override val entryMode = ApiEntryModeEnum.ICC
        // Entry mode is ICC, so no magnetic stripe data is supplied and the card data comes from
        // the ICC members below.
        override val magStripeData = null
        override val iccData = this
        override val iccTrack2 = "4111111111111111D30122010000000000000"
        override val emvData = "9F2608AABBCCDDEEFF0011"
    }

    /**
     * The value passed to `done` becomes the returned `Result`. The failure callback rethrows the
     * exception it receives, and the last callback is ignored.
     */
    private fun authorize(payment: Payment) =
        await<Result> { done -> PaymentApi.get(false).authorize(payment, { result, _ -> done(result) }, { e, _ -> throw e }, { }) }

    /**
     * The cancellation and capture request interfaces are served by this one class, including both
     * packages' `ApiMerchantInfo` and the capture `ApiTransactionInfo`. Its merchant id matches
     * the payments' `SAK123`. The two keys come from the constructor, so each test can point the
     * request at the payment it made.
     */
    private open class Original(private val atk: String, private val itk: String) :
        ApiCancellationRequest, ApiDeviceInfo, ApiTransactionInfo, ApiCaptureRequest,
        br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiMerchantInfo,
        br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiMerchantInfo,
        br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiTransactionInfo {
        override val deviceInfo = this
        override val merchantInfo = this
        override val transactionInfo = this
        override val serialNumber = "SN42"
        override val manufacturer = "ACME"
        override val model = "P2"
        override val id = "SAK123"
        override val transactionKey get() = atk
        override val initiatorTransactionKey get() = itk
        override val isCapture = true
        override val amount = "1050"
        /**
         * The timestamp is taken when the object is built, not when the request is sent.
         */
        override val transactionDateTime = Date()
        override val iccRelatedDataCapture = "9F2608AABBCCDDEEFF0011"
        override val currency = "986"
    }

    /**
     * Two payments for the same merchant are compared. The first is captured at once and the
     * second is not. Their authorization codes must differ, and only the uncaptured one reports
     * `delayedCapture`.
     */
    @Test
    fun authorizationAnswersWithTheRequestAmountAndAFreshCode() {
        val first = (authorize(Payment("SAK123", "ITK-1")) as Result.Success).paymentData
        val second = (authorize(Payment("SAK123", "ITK-2", isToCapture = false)) as Result.Success).paymentData

        assertEquals(AuthTransactionStatus.APPROVED, first.authTransactionStatus)
        assertEquals("1050", first.amount)
        // The key returned to the client must lead back to the server's record for `ITK-1`.
        assertEquals(server.authorizations.getValue(first.acquirerTransactionKey).itk, "ITK-1")
        assertNotEquals(first.authorizationCode, second.authorizationCode)
        assertFalse(first.delayedCapture)
        assertTrue(second.delayedCapture)
        // The last body received belongs to the second payment, whose `isToCapture = false` is
        // sent as `TxCaptr` false.
        assertTrue(server.received.last().body.contains("<TxCaptr>false</TxCaptr>"))
    }

    /**
     * With the default `BYPASS` mode no online PIN element is sent. `ONLINE_PIN` adds the `NPIN`
     * method, the encrypted key, the PIN block and the key derivation id, all taken from
     * `encryptionData`.
     */
    @Test
    fun onlyAnOnlinePinPaymentCarriesThePinBlockAndItsKey() {
        authorize(Payment("SAK123", "ITK-7"))
        assertFalse(server.received.last().body.contains("CrdhldrOnLinePIN"))

        authorize(Payment("SAK123", "ITK-8", authenticationMode = ApiAuthenticationModeEnum.ONLINE_PIN))
        val body = server.received.last().body
        assertTrue(body.contains("<AuthntcnMtd>NPIN</AuthntcnMtd>") && body.contains("<NcrptdKey>KEY01</NcrptdKey>"))
        assertTrue(body.contains("PINBLOCK01") && body.contains("KSN01"))
    }

    /**
     * A card date given as `yyMM` for the current month must be sent as `yyyy-MM` of the same
     * month, so expanding the two-digit year has to give the current four-digit year. A card with
     * no expiry date is still authorized, with an empty `XpryDt` element.
     */
    @Test
    fun expiryDateKeepsThisMonthsYearAndIsLeftEmptyWhenTheCardHasNone() {
        val now = Date()
        authorize(Payment("SAK123", "ITK-9", expiryDate = SimpleDateFormat("yyMM", Locale.US).format(now)))
        assertTrue(server.received.last().body.contains("<XpryDt>${SimpleDateFormat("yyyy-MM", Locale.US).format(now)}</XpryDt>"))

        assertTrue(authorize(Payment("SAK123", "ITK-10", expiryDate = "")) is Result.Success)
        assertTrue(server.received.last().body.contains("<XpryDt></XpryDt>"))
    }

    @Test
    fun authorizationForAnUnknownMerchantIsRejected() {
        // The whole `Result.Error` is compared, so both the code and the message that names the
        // merchant must match.
        assertEquals(Result.Error("UNABLE_TO_PROCESS", "Unknown merchant OTHER"), authorize(Payment("OTHER", "ITK-3")))
    }

    @Test
    fun cancellationOfAnAuthorizedTransactionIsApprovedOnceOnly() {
        val atk = paymentData("ITK-4").acquirerTransactionKey
        // The cast makes any non-success result fail the test at once.
        fun cancel() = await<CancelResult> { done ->
            CancellationApi.get(false).cancel(Original(atk, "ITK-4"), { result, _ -> done(result) }, { e, _ -> throw e }, { })
        } as CancelResult.Success

        // The cancellation body refers to the payment by its acquirer key in `RcptTxId`. A second
        // cancellation of the same payment is declined rather than approved again.
        assertEquals(CancelTransactionStatus.APPROVED, cancel().cancelData.cancelTransactionStatus)
        assertTrue(server.received.last().body.contains("<RcptTxId>$atk</RcptTxId>"))
        assertEquals(CancelTransactionStatus.DECLINED, cancel().cancelData.cancelTransactionStatus)
    }

    @Test
    fun captureCompletesADelayedTransaction() {
        // The payment is authorized without capture, so that the capture call has a pending
        // authorization to complete.
        val atk = paymentData("ITK-5", isToCapture = false).acquirerTransactionKey
        val result = await<CaptureResult> { done ->
            CaptureApi.get(false).capture(Original(atk, "ITK-5"), { result, _ -> done(result) }, { e, _ -> throw e!! }, { })
        }

        assertEquals(CaptureTransactionStatus.APPROVED, (result as CaptureResult.Success).captureData.captureTransactionStatus)
        // Besides the approved reply, the server's record for the payment must have moved to
        // `CAPTURED`.
        assertEquals("CAPTURED", server.authorizations.getValue(atk).status)
    }

    @Test
    fun reversalFindsTheTransactionByItsInitiatorKey() {
        val atk = paymentData("ITK-6").acquirerTransactionKey
        // The reversal reuses `Original` and adds the reversal and internal-cancellation
        // interfaces, with a cancellation reason. It is built with only the initiator key `ITK-6`.
        val reversal = object : Original("", "ITK-6"), ApiReversionRequest, InternalCancellation {
            override val cancellationReason = ApiCancellationReason.SUSPECTED_MALFUNCTION
        }
        val result = await<CancelResult> { done ->
            ReversionApi.get(false).revert(reversal, { result, _ -> done(result) }, { e, _ -> throw e }, { })
        }

        assertEquals(CancelTransactionStatus.APPROVED, (result as CancelResult.Success).cancelData.cancelTransactionStatus)
        // The body carries the initiator key in `InitrTxId`, and the record that the server finds
        // through the payment's acquirer key ends up `CANCELLED`.
        assertTrue(server.received.last().body.contains("<InitrTxId>ITK-6</InitrTxId>"))
        assertEquals("CANCELLED", server.authorizations.getValue(atk).status)
    }

    /**
     * Every payment made here uses merchant `SAK123`. The cast fails the calling test if
     * authorization does not succeed.
     */
    private fun paymentData(itk: String, isToCapture: Boolean = true): PaymentData =
        (authorize(Payment("SAK123", itk, isToCapture)) as Result.Success).paymentData
}
