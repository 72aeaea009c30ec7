/*
 * Which copy of a receipt: the cardholder's or the merchant's.
 */
package stone.application.enums

enum class ReceiptType {
    CLIENT,
    MERCHANT
}
