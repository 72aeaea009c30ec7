package br.com.calnolio.payment.domain.transaction

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Get-card input: application type, amount, date, time and table time stamp. */
data class Transaction(
    val acquirerId: String = "00",
    val transactionType: String = "99",
    val amount: Int = 0,
    val date: String = SimpleDateFormat("yyMMdd", Locale.US).format(Date()),
    val time: String = SimpleDateFormat("HHmmss", Locale.US).format(Date()),
    val timestamp: String = "",
    val filterSize: Int = 0,
    val filter: String = "",
    val contactlessEnabled: Int = 1
)

/** Go-on-chip input: amounts, PIN key information and risk management. */
data class SmartCardTransaction(
    val amount: Int = 0,
    val cashback: Int = 0,
    val blacklist: Int = 0,
    val connection: Int = 1,
    val tefPIN: Int = 0,
    val pinInfo: String = "",
    val riskManagement: Int = 0,
    val floorlimitValue: Int = 0,
    val targetPercentage: Int = 0,
    val thresholdValue: Int = 0,
    val maxPercentage: Int = 0,
    val acquirerDataLen: Int = 0
)
