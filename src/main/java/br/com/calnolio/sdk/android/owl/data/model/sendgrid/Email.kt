package br.com.calnolio.sdk.android.owl.data.model.sendgrid

/**
 * A single address, wrapped so it serializes as an object.
 */
internal data class Email(val email: String)

/**
 * A PNG image sent inline, as the signature is.
 */
internal data class Attachment(
    val content: String,
    val filename: String = "signature.png",
    val type: String = "image/png"
)
