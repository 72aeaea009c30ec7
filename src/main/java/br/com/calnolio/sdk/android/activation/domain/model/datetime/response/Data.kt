/*
 * Server date-time reply that Gson maps from the JSON key DateTime.
 */
package br.com.calnolio.sdk.android.activation.domain.model.datetime.response

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("DateTime")
    val dateTime: String
)
