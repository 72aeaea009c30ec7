/*
 * Each transaction type carries the pinpad application code. INSTANT_PAYMENT, PIX and FILTERED all
 * send 00, and only VOUCHER is marked for extended AIDs.
 */
package br.com.calnolio.payment.domain.enums

/**
 * Transaction types with the application type code the pinpad takes.
 */
enum class TransTypeEnum(val appType: String, val isExtendedAIDApplied: Boolean = false) {
    UNDEFINED("99"),
    DEBIT("02"),
    CREDIT("01"),
    VOUCHER("03", true),
    INSTANT_PAYMENT("00"),
    PIX("00"),
    FILTERED("00")
}

/**
 * Maps null to UNDEFINED, code 99.
 */
fun TransTypeEnum?.orUndefined() = this ?: TransTypeEnum.UNDEFINED

enum class AuthMethodEnum { NONE, SIGNATURE, OFFLINE, ONLINE, BYPASS, ON_DEVICE }

enum class Alignment { LEFT, CENTER, RIGHT }

enum class CustomizedTextSize { HUGE, BIG, MEDIUM, SMALL }
