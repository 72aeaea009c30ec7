/*
 * Runs InvoiceApi against the local acquirer server. It creates PIX payment orders, sets their
 * status on the server, then reads receipts and asks for refunds. Paid orders produce a receipt
 * and can be refunded. Failed and expired orders surface as exceptions, and a refund of a failed
 * order fails.
 */
package br.com.calnolio.sdk.android.invoice.domain

import br.com.calnolio.sdk.android.await
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.invoice.data.domain.response.RefundStatusEnum
import br.com.calnolio.sdk.android.invoice.domain.exception.ExpiredException
import br.com.calnolio.sdk.android.invoice.domain.exception.FailedException
import br.com.calnolio.sdk.android.invoice.domain.exception.RefundStatusException
import br.com.calnolio.sdk.android.invoice.domain.model.PaymentTypeEnum
import br.com.calnolio.sdk.android.invoice.domain.model.request.PaymentInfo
import br.com.calnolio.sdk.android.invoice.domain.model.request.RefundInfoRequest
import br.com.calnolio.sdk.android.invoice.domain.model.response.InstantPaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.PaymentOrder
import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum
import br.com.calnolio.sdk.android.startAcquirer
import br.com.calnolio.selvetix.datacontainer.api.merchant.Address
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.TaxIdentificationType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InvoiceApiTest {
    /**
     * Saves merchant "123456789" to the data container before any call is made.
     */
    private val server = startAcquirer().also {
        SdkConfiguration.dataContainerApiProvider.merchantApi.saveMerchant(MerchantCommand(
            "123456789", "SAK123", "Padaria Central", "AK1", "5812", TaxIdentificationType.CNPJ, "12345678000190",
            "986", "", "", "Padaria", Address("", "", "", "", "", "Recife", "PE"), emptyList(), "Padaria Central"))
    }
    /**
     * These wallet values are the ones given in SecurityKeys; "qr-auth" must come back as the
     * Authorization header.
     */
    private val api = InvoiceApi.get(WalletInfo("qr-auth", "qr-provider"))

    @After
    fun stop() = server.stop()

    /**
     * Creates an order with id "ITK-" plus the amount and currency 986. A failure is rethrown
     * instead of being returned.
     */
    private fun create(amount: Long) = await<PaymentOrder> { done ->
        api.createPaymentOrder("123456789", PaymentInfo("ITK-$amount", null, amount, 986, PaymentTypeEnum.PIX, null, null),
            { order, _ -> done(order) }, { e, _ -> throw e })
    }

    /**
     * Whichever callback fires decides the value: a receipt, the exception, or "aborted". The
     * first callback is ignored. The return type is Any, so each test checks the kind of value it
     * got.
     */
    private fun receipt(id: String) = await<Any> { done ->
        api.getPaymentOrderReceipt(id, { _, _ -> }, { receipt, _ -> done(receipt) }, { e, _ -> done(e) }, { done("aborted") })
    }

    /**
     * Returns either the refund response or the exception.
     */
    private fun refund(id: String, amount: Long) = await<Any> { done ->
        api.cancelPaymentOrder("123456789", RefundInfoRequest(id, amount), { response, _ -> done(response) }, { e, _ -> done(e) })
    }

    @Test
    fun paidOrderIsReceiptedAndRefunded() {
        val order = create(2500)
        // The server builds the QR code as "qrcode:" followed by the order id.
        assertEquals("qrcode:${order.id}", order.qrcode)
        assertTrue(server.received.last().headers.getValue("Authorization") == "qr-auth")

        // The status must be set on the server before the receipt is asked for, or the receipt
        // would not show it.
        server.setOrderStatus(order.id, "PAID")
        val receipt = receipt(order.id) as InstantPaymentOrderReceipt
        assertEquals(TransactionStatusEnum.PAID, receipt.status)
        assertEquals(2500L, receipt.instantPaymentData.amount)

        // A full refund of the 2500 paid turns the order REFUNDED with refund status SUCCESS.
        val refund = refund(order.id, 2500) as br.com.calnolio.sdk.android.invoice.domain.model.response.RefundInfoResponse
        assertEquals(TransactionStatusEnum.REFUNDED, refund.statusEnum)
        assertEquals(RefundStatusEnum.SUCCESS, refund.refundStatus)
    }

    @Test
    fun failedAndExpiredOrdersEndInTheirErrorsAndCannotBeRefunded() {
        val failed = create(100).id
        val expired = create(200).id
        server.setOrderStatus(failed, "FAILED")
        server.setOrderStatus(expired, "EXPIRED")

        assertTrue(receipt(failed) is FailedException)
        assertTrue(receipt(expired) is ExpiredException)
        // Only the failed order is refunded; the attempt ends in a RefundStatusException with
        // status FAILED.
        assertEquals(RefundStatusEnum.FAILED, (refund(failed, 100) as RefundStatusException).status)
    }
}
