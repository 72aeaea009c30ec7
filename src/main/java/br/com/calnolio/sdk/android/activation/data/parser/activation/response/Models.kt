/*
 * Mutable holders that the activation response parser can fill one field at a time. Every property
 * starts as an empty string or zero, so a field that is never set keeps that default.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.response

data class Address(
    var state: String = "",
    var city: String = "",
    var neighborhood: String = "",
    var street: String = "",
    var number: String = "",
    var complement: String = "",
    var zipCode: String = ""
)

data class Contact(var email: String = "", var name: String = "")

data class CardBrand(var id: Int = 0, var description: String = "", var type: Int = 0)
