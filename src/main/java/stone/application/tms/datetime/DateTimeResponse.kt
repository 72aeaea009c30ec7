/*
 * Gson-mapped response body holding a Data payload, a Success flag and a MessageList of strings.
 */
package stone.application.tms.datetime

import com.google.gson.annotations.SerializedName

data class DateTimeResponse(
    @SerializedName("Data") val data: Data,
    @SerializedName("Success") val success: Boolean,
    @SerializedName("MessageList") val messageList: List<String>
)
