/*
 * Splits a payment into what the flow tells the application (PaymentFlowListener) and how the
 * application answers (PaymentFlowCallback). onCallbackInstance comes first and hands over the
 * callback. For card payments, onTransAppSelection and onOnlineProcessing expect
 * setSelectedAppIndex and setPaymentOnlineResult before they return, and instalments must be set
 * before the online step. The QR flow instead waits for setInputQRCode and setPaymentOnlineResult
 * from any thread.
 */
package br.com.calnolio.payment.domain.interfaces

import br.com.calnolio.payment.domain.datamodel.CandidateAppInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.Installment
import br.com.calnolio.payment.domain.datamodel.PaymentInfo
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PinLayoutConfig
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.datamodel.TransAppSelectedInfo
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.payment.domain.paymentflow.qrcode.bitmap.BitmapWrapper
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.InputQRCodeResult
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.TransactionData

/** The steps of a payment, told to the application that runs it. */
interface PaymentFlowListener {
    /**
     * Receives the callback for the flow that is starting; a later payment sends a new one.
     */
    fun onCallbackInstance(callback: PaymentFlowCallback)
    fun onTransAppSelection(list: List<CandidateAppInfo>)
    fun onInstallmentSelection()
    fun onTransAppSelected(transAppSelectedInfo: TransAppSelectedInfo)
    fun onCardDetection(chipPresent: Boolean)
    fun onCardReTap()
    fun onCardDetected(chipPresent: Boolean)
    fun onRemoveCard()
    fun onCardRemoved()
    fun onCvvInsertion()
    fun onOnlineProcessing(paymentInfo: PaymentInfo)
    fun onInsertPassword(isOfflinePin: Boolean, remainingPinTries: Int, customAsteriskPosition: Boolean)
    fun onResult(result: Result)
    fun onAmountRequired()
    fun getQuotation(cardNumber: String, captureMode: CardInfo.CaptureModeEnum)
    fun onRequestQRCode(amount: Long, transType: TransTypeEnum, installment: Installment?)
    fun onPresentQRCode(qrCode: BitmapWrapper, paymentInfo: PaymentInfo)
}

/** The application's answers to the flow's questions. */
interface PaymentFlowCallback {
    fun setSelectedAppIndex(index: Int)
    fun setSelectedInstallment(installment: Installment)
    fun setSelectedCvv(cvv: String?)
    fun setSelectedPinLayoutConfig(pinLayoutConfig: PinLayoutConfig?)
    /**
     * Card flows use this only when it comes during onOnlineProcessing; the QR flow takes it
     * whenever it arrives.
     */
    fun setPaymentOnlineResult(paymentOnlineResult: PaymentOnlineResult)
    fun setInputQRCode(inputQRCodeResult: InputQRCodeResult)
    fun setTransactionData(transactionData: TransactionData)
}
