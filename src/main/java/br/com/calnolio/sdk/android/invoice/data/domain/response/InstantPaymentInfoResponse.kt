/*
 * Gson model of instant payment details, each property bound to a snake_case JSON key.
 */
package br.com.calnolio.sdk.android.invoice.data.domain.response

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * id, refusedAt, approvedAt and paymentId are nullable; amount is a Long, fee an Int defaulting to
 * 0.
 */
data class InstantPaymentInfoResponse(
        @SerializedName("id") val id: String?,
        @SerializedName("refused_at") val refusedAt: Date? = null,
        @SerializedName("approved_at") val approvedAt: Date? = null,
        @SerializedName("created_at") val createdAt: Date,
        @SerializedName("account_id") val accountId: String,
        @SerializedName("amount") val amount: Long,
        @SerializedName("fee") val fee: Int = 0,
        @SerializedName("payment_id") val paymentId: String? = null
)
