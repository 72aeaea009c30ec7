/*
 * Creates Retrofit service proxies for any base URL. They all share one OkHttp client that has 10
 * s connect and 30 s read timeouts and uses Gson conversion.
 */
package br.com.calnolio.sdk.android.owl.data.util

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitUtil {
    /**
     * Logs full request and response bodies but masks the Authorization header, which carries the
     * Bearer key.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
        .apply { redactHeader("Authorization") }

    private val okHttpClient: OkHttpClient = okHttpClientCreator()

    private fun okHttpClientCreator(): OkHttpClient =  OkHttpClient.Builder().addInterceptor(loggingInterceptor)
        .readTimeout(30L, TimeUnit.SECONDS)
        .connectTimeout(10L, TimeUnit.SECONDS).build()


    /**
     * Builds a new Retrofit instance on each call, but every instance reuses the single shared
     * client.
     */
    private fun getRetrofit(baseUrl: String) =  Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    fun <T> getApiService(baseUrl: String, clazz: Class<T>): T =
        getRetrofit(baseUrl).create(clazz)
}
