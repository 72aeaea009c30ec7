package stone.utils.card

/** How the cardholder was verified, as a receipt needs it. */
interface CardHolderVerification {
    fun wasApprovedWithPin(): Boolean
    fun isSignatureNeeded(): Boolean
}

/** A QR code payment is verified on the payer's phone: no PIN, no signature. */
class QrCodeVerification : CardHolderVerification {
    /**
     * Always false, since a QR code payment never asks for a PIN or a signature.
     */
    override fun wasApprovedWithPin(): Boolean = false
    override fun isSignatureNeeded(): Boolean = false
}
