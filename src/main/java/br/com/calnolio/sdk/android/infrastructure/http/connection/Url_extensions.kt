/*
 * Appends URL-encoded query parameters to a URL, joining onto any query it already has.
 */
package br.com.calnolio.sdk.android.infrastructure.http.connection

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import kotlin.text.Charsets

@Throws(UnsupportedEncodingException::class, MalformedURLException::class)
fun URL.applyQueryParams(params: Map<String, String>): URL {
    if (params.isEmpty()) {
        return this
    }
    // Only values are encoded and keys go in as given, so {"a": "x y"} becomes a=x+y.
    val baseQuery = params
        .map { "${it.key}=${URLEncoder.encode(it.value, Charsets.UTF_8.name())}" }
        .joinToString(separator = "&")

    // A URL whose query is b=1 gets &a=x+y appended, while a URL with no query gets ?a=x+y.
    return if (query?.isNotBlank() == true) {
        URL("${this}&$baseQuery")
    } else {
        URL("${this}?$baseQuery")
    }
}
