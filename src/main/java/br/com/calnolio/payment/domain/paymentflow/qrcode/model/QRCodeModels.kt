package br.com.calnolio.payment.domain.paymentflow.qrcode.model

import br.com.calnolio.payment.domain.enums.TransTypeEnum

/** The payment order's QR code content, as the application created it. */
data class InputQRCodeResult(val qrCode: String, val transTypeEnum: TransTypeEnum)

/** Who paid a QR code payment, as the receipt shows it. */
data class TransactionData(val transTypeEnum: TransTypeEnum?, val pan: String, val cardHolderName: String)
