/*
 * Holds a reply parsed by Gson, whose capitalized JSON keys Data, Success and MessageList fill
 * these three properties.
 */
package br.com.calnolio.sdk.android.activation.domain.model.datetime.response

import com.google.gson.annotations.SerializedName

data class DateTimeResponse(
    @SerializedName("Data")
    val data: Data,
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("MessageList")
    val messageList: List<String>
)
