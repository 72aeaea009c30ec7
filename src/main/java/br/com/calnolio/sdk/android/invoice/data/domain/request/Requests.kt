/*
 * Gson request bodies for the payment order server: one creates an order and one refunds it, and
 * both carry merchant data plus system and device metadata. Each @SerializedName fixes the JSON
 * key apart from the Kotlin name, so a property can be renamed without touching the wire format,
 * while editing an annotation changes it.
 */
package br.com.calnolio.sdk.android.invoice.data.domain.request

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null fields such as order_id or installment_count are left out of
 * the JSON rather than written as null.
 */
data class CreatePaymentOrderRequest(
    @SerializedName("provider") val provider: String,
    @SerializedName("itk") val itk: String,
    @SerializedName("order_id") val orderId: String?,
    @SerializedName("amount") val amount: Long,
    @SerializedName("currency") val currency: Short,
    @SerializedName("merchant") val merchantInfo: MerchantInfoRequest,
    @SerializedName("metadata") val metadata: MetadataInfoRequest,
    @SerializedName("payment_type") val paymentType: String?,
    @SerializedName("product") val product: String?,
    @SerializedName("installment_type") val installmentType: String?,
    @SerializedName("installment_count") val installmentCount: Int?
)

/**
 * cancel_reason holds a CancelReasonRequestEnum name, as filled in by toRefundPaymentOrderRequest.
 */
data class RefundPaymentOrderRequest(
    @SerializedName("provider") val provider: String,
    @SerializedName("transaction_id") val transactionId: String,
    @SerializedName("amount") val amount: Long,
    @SerializedName("idempotence_key") val idempotenceKey: String,
    @SerializedName("cancel_reason") val cancelReason: String,
    @SerializedName("merchant") val merchantInfo: MerchantInfoRequest,
    @SerializedName("metadata") val metadata: MetadataInfoRequest
)

data class MerchantInfoRequest(
    @SerializedName("sak") val sak: String,
    @SerializedName("stone_code") val stoneCode: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("tax_identification_number") val taxIdentificationNumber: String,
    @SerializedName("city") val city: String,
    @SerializedName("mcc") val mcc: String,
    @SerializedName("affiliation_key") val affiliationKey: String
)

/**
 * Serialized as two nested objects, "system" holding bundle_version_id and "device" holding the
 * three device fields.
 */
data class MetadataInfoRequest(
    @SerializedName("system") val system: SystemMetadata,
    @SerializedName("device") val device: DeviceMetadata
) {
    data class SystemMetadata(@SerializedName("bundle_version_id") val bundleVersionId: String)

    data class DeviceMetadata(
        @SerializedName("manufacturer_name") val manufacturerName: String,
        @SerializedName("manufacturer_model") val manufacturerModel: String,
        @SerializedName("serial_number") val serialNumber: String
    )
}
