package br.com.calnolio.pay.core

import br.com.calnolio.payment.domain.datamodel.Aid
import br.com.calnolio.payment.domain.datamodel.Capk
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener
import br.com.calnolio.payment.domain.interfaces.RemoveCardListener

/**
 * Card operations of the payment flow over the terminal's [PaymentApi].
 */
class PaymentProvider(val paymentApi: PaymentApi) {
    fun loadTables(aidList: List<Aid>, capkList: List<Capk>) {
        paymentApi.addAidList(aidList)
        paymentApi.addCapkList(capkList)
    }

    fun startPayment(emvCallback: PaymentApi.EmvCallback, removeCardListener: RemoveCardListener) {
        paymentApi.setCallback(emvCallback)
        paymentApi.setCardRemoval(removeCardListener)
        paymentApi.process()
    }

    fun readCardInfo(listener: ReadCardInfoListener) = paymentApi.readCardInfo(listener)

    fun waitForCardRemoval(listener: RemoveCardListener) = paymentApi.detectCardRemoval(listener)

    fun cancelReadCard() = paymentApi.cancelCardRead()

    fun stopPayment() = paymentApi.stopProcess()
}
