/*
 * Declares one Retrofit POST to v3/mail/send, relative to the creating Retrofit's base URL,
 * carrying the caller's Authorization header and an HTML mail request.
 */
package br.com.calnolio.sdk.android.owl.data.service

import br.com.calnolio.sdk.android.owl.data.model.sendgrid.SendGridHtmlRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The e-mail service's send endpoint.
 */
internal interface SendGridService {
    @POST("v3/mail/send")
    fun send(@Header("Authorization") authorization: String, @Body request: SendGridHtmlRequest): Call<ResponseBody>
}
