package br.com.calnolio.payment.domain.paymentflow.qrcode.listener

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Logger of the QR code payment flow. */
val logger: Logger = LoggerFactory.getLogger("QRCodePaymentFlow")
