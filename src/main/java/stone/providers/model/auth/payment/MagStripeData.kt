package stone.providers.model.auth.payment

/** Stripe data of a payment: the three tracks and, when typed, the security code. */
data class MagStripeData(val cvv: String? = null, val track1: String, val track2: String, val track3: String)
