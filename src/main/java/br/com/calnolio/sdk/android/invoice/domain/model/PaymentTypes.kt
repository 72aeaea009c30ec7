/*
 * Groups PIX and INSTANT_PAYMENT for membership checks within this module.
 */
package br.com.calnolio.sdk.android.invoice.domain.model

internal val instantPaymentTypeArray = arrayOf(PaymentTypeEnum.INSTANT_PAYMENT, PaymentTypeEnum.PIX)
