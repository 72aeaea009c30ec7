package stone.application.tms.datetime

import com.google.gson.annotations.SerializedName

/** The server date and time of a date-time response. */
data class Data(@SerializedName("DateTime") val dateTime: String)
