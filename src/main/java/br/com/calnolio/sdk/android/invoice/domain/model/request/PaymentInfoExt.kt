/*
 * Maps the caller's PaymentInfo, together with provider, merchant and metadata parts, into the
 * create-payment-order request.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.request

import br.com.calnolio.sdk.android.invoice.data.domain.request.CreatePaymentOrderRequest
import br.com.calnolio.sdk.android.invoice.data.domain.request.MerchantInfoRequest
import br.com.calnolio.sdk.android.invoice.data.domain.request.MetadataInfoRequest

/**
 * paymentType is the enum constant name taken from checkCardType, so a card product overrides it.
 * Product and installment fields use the lowercase nameValue strings. A null installment leaves
 * both installmentType and installmentCount null.
 */
fun PaymentInfo.toCreatePaymentOrderRepository(
    provider: String,
    merchantInfoRequest: MerchantInfoRequest,
    systemMetadata: MetadataInfoRequest.SystemMetadata,
    deviceMetadata: MetadataInfoRequest.DeviceMetadata
) = CreatePaymentOrderRequest(
    provider = provider,
    itk = itk,
    orderId = orderId,
    amount = amount,
    currency = currency,
    merchantInfo = merchantInfoRequest,
    metadata = MetadataInfoRequest(
        system = systemMetadata,
        device = deviceMetadata
    ),
    paymentType = checkCardType()?.name,
    product = product?.nameValue,
    installmentType = installment?.installmentType?.nameValue,
    installmentCount = installment?.installmentNumber,
)
