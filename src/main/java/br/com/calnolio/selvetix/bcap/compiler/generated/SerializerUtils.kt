/*
 * Each extension flattens a payment data model into one positional string: every field is
 * converted with toString, cut to its width with take, padded to exactly that width, and the
 * pieces are joined in a fixed order. Counters and amounts are right-aligned with '0', text is
 * left-aligned with spaces, and limit values are written in hexadecimal. Only the issuer scripts
 * of PaymentOnlineResult and the filter of Transaction are copied without a width, so those two
 * records vary in length.
 */
package br.com.calnolio.selvetix.bcap.compiler.generated

import br.com.calnolio.payment.domain.datamodel.Aid
import br.com.calnolio.payment.domain.datamodel.Capk
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.transaction.SmartCardTransaction
import br.com.calnolio.payment.domain.transaction.Transaction

/**
 * Generated code, not meant to be edited by hand.
 */


//Serialize EXTENSION FUNCTIONS
fun Aid.serialize(): String {
    // take runs before the pad, so a value longer than its width loses its trailing characters and
    // a shorter one is filled; for example a recordIndex of 5 becomes "05" and a 14-character aid
    // gets 18 '0' characters appended to reach 32.
    val recordSize = this.recordSize.toString().take(3).padStart(3, '0')
    val tabId = this.tabId.toString().take(1).padStart(1, '0')
    val acquirerId = this.acquirerId.toString().take(2).padEnd(2, '0')
    val recordIndex = this.recordIndex.toString().take(2).padStart(2, '0')
    val aidLen = this.aidLen.toString().take(2).padStart(2, '0')
    val aid = this.aid.toString().take(32).padEnd(32, '0')
    val applicationType = this.applicationType.toString().take(2).padEnd(2, '0')
    // Text fields such as appName, merchantId and terminalId are filled with spaces on the right
    // instead of zeros.
    val appName = this.appName.toString().take(16).padEnd(16, ' ')
    val defaultApplication = this.defaultApplication.toString().take(2).padStart(2, '0')
    val version = this.version.toString().take(4).padEnd(4, '0')
    val version2 = this.version2.toString().take(4).padEnd(4, ' ')
    val version3 = this.version3.toString().take(4).padEnd(4, ' ')
    val terminalCountry = this.terminalCountry.toString().take(3).padStart(3, '0')
    val terminalCurrencyCode = this.terminalCurrencyCode.toString().take(3).padStart(3, '0')
    val terminalCurrencyExponent = this.terminalCurrencyExponent.toString().take(1).padEnd(1, '0')
    val merchantId = this.merchantId.toString().take(15).padEnd(15, ' ')
    val mcc = this.mcc.toString().take(4).padStart(4, '0')
    val terminalId = this.terminalId.toString().take(8).padEnd(8, ' ')
    val terminalCapabilities = this.terminalCapabilities.toString().take(6).padEnd(6, '0')
    val additionalTerminalCapabilities = this.additionalTerminalCapabilities.toString().take(10).padEnd(10, '0')
    val terminalType = this.terminalType.toString().take(2).padEnd(2, '0')
    val tacDefault = this.tacDefault.toString().take(10).padEnd(10, '0')
    val tacDenial = this.tacDenial.toString().take(10).padEnd(10, '0')
    val tacOnline = this.tacOnline.toString().take(10).padEnd(10, '0')
    // toString(16) writes the limit in lowercase hexadecimal before padding, so a floorLimitInt of
    // 4000 becomes "fa0" and then "00000fa0"; the three contactless limits below and the mobile
    // limit use the same rule.
    val floorLimitInt = this.floorLimitInt.toString(16).take(8).padStart(8, '0')
    val tcc = this.tcc.toString().take(1).padEnd(1, ' ')
    val cltsZeroAm = this.cltsZeroAm.toString().take(1).padEnd(1, ' ')
    val cltsMode = this.cltsMode.toString().take(1).padStart(1, '0')
    val cltsTransactionLimitInt = this.cltsTransactionLimitInt.toString(16).take(8).padStart(8, '0')
    val cltsFloorLimitInt = this.cltsFloorLimitInt.toString(16).take(8).padStart(8, '0')
    val cltsCvmLimitInt = this.cltsCvmLimitInt.toString(16).take(8).padStart(8, '0')
    val cltsMagApplicationVersion = this.cltsMagApplicationVersion.toString().take(4).padEnd(4, '0')
    val ctlsSelectionMode = this.ctlsSelectionMode.toString().take(1).padStart(1, '0')
    val tDol = this.tDol.toString().take(40).padEnd(40, '0')
    val dDol = this.dDol.toString().take(16).padEnd(16, '0')
    val matchType = this.matchType.toString().take(1).padStart(1, '0')
    val reserved = this.reserved.toString().take(23).padEnd(23, '0')
    val authorizationResponseCode = this.authorizationResponseCode.toString().take(8).padEnd(8, ' ')
    val ctlsTacDefault = this.ctlsTacDefault.toString().take(10).padEnd(10, '0')
    val ctlsTacDenial = this.ctlsTacDenial.toString().take(10).padEnd(10, '0')
    val ctlsTacOnline = this.ctlsTacOnline.toString().take(10).padEnd(10, '0')
    val ctlsTerminalCapabilites = this.ctlsTerminalCapabilites.toString().take(6).padEnd(6, '0')
    val mobileCVM = this.mobileCVM.toString().take(1).padStart(1, '0')
    val ctlsAdditionalTerminalCapabilites = this.ctlsAdditionalTerminalCapabilites.toString().take(10).padEnd(10, '0')
    val ctlsMobileTransactionLimit = this.ctlsMobileTransactionLimit.toString(16).take(8).padStart(8, '0')
    val ctlsIssuerScript = this.ctlsIssuerScript.toString().take(1).padStart(1, '0')
    // The concatenation order is the record layout; with every field fixed in width, the result is
    // always 340 characters.
    return "${recordSize}${tabId}${acquirerId}${recordIndex}${aidLen}${aid}${applicationType}${appName}${defaultApplication}${version}${version2}${version3}${terminalCountry}${terminalCurrencyCode}${terminalCurrencyExponent}${merchantId}${mcc}${terminalId}${terminalCapabilities}${additionalTerminalCapabilities}${terminalType}${tacDefault}${tacDenial}${tacOnline}${floorLimitInt}${tcc}${cltsZeroAm}${cltsMode}${cltsTransactionLimitInt}${cltsFloorLimitInt}${cltsCvmLimitInt}${cltsMagApplicationVersion}${ctlsSelectionMode}${tDol}${dDol}${matchType}${reserved}${authorizationResponseCode}${ctlsTacDefault}${ctlsTacDenial}${ctlsTacOnline}${ctlsTerminalCapabilites}${mobileCVM}${ctlsAdditionalTerminalCapabilites}${ctlsMobileTransactionLimit}${ctlsIssuerScript}"
}

fun PaymentOnlineResult.serialize(): String {
    // hostCommunicationStatus is a single character, so anything longer keeps only its first
    // character.
    val hostCommunicationStatus = this.hostCommunicationStatus.toString().take(1).padEnd(1, ' ')
    val emitterType = this.emitterType.toString().take(1).padStart(1, '0')
    val authorizationResponseCode = this.authorizationResponseCode.toString().take(2).padEnd(2, ' ')
    val byte55Len = this.byte55Len.toString().take(3).padStart(3, '0')
    // padEnd(0) never adds characters and there is no take, so issuerScripts is copied whole; the
    // output is 10 characters plus its length, and byte55Len is written as given rather than
    // computed from it.
    val issuerScripts = this.issuerScripts.toString().padEnd(0, ' ')
    val rufLen = this.rufLen.toString().take(3).padStart(3, '0')
    return "${hostCommunicationStatus}${emitterType}${authorizationResponseCode}${byte55Len}${issuerScripts}${rufLen}"
}

fun Capk.serialize(): String {
    val registerSize = this.registerSize.toString().take(3).padStart(3, '0')
    val capkTableId = this.capkTableId.toString().take(1).padStart(1, '0')
    val acquirerId = this.acquirerId.toString().take(2).padEnd(2, '0')
    val recordIndex = this.recordIndex.toString().take(2).padStart(2, '0')
    val rid = this.rid.toString().take(10).padEnd(10, '0')
    val index = this.index.toString().take(2).padEnd(2, '0')
    val ruf = this.ruf.toString().take(2).padEnd(2, ' ')
    val exponentLen = this.exponentLen.toString().take(1).padStart(1, '0')
    val exponent = this.exponent.toString().take(6).padEnd(6, '0')
    val modulusLen = this.modulusLen.toString().take(3).padStart(3, '0')
    // A shorter modulus is filled with '0' on the right up to 496 characters, so the field alone
    // does not mark where the modulus ends; modulusLen, written before it, carries that
    // separately.
    val modulus = this.modulus.toString().take(496).padEnd(496, '0')
    val checkSumStatus = this.checkSumStatus.toString().take(1).padStart(1, '0')
    val checkSum = this.checkSum.toString().take(40).padEnd(40, '0')
    // Unlike the other reserved fields, ruf2 is left-padded with '0'; the whole Capk record always
    // comes to 611 characters.
    val ruf2 = this.ruf2.toString().take(42).padStart(42, '0')
    return "${registerSize}${capkTableId}${acquirerId}${recordIndex}${rid}${index}${ruf}${exponentLen}${exponent}${modulusLen}${modulus}${checkSumStatus}${checkSum}${ruf2}"
}

fun SmartCardTransaction.serialize(): String {
    // Amounts are right-aligned in 12 digits, so an amount of 1050 becomes "000000001050"; a
    // longer string keeps only its first 12 characters.
    val amount = this.amount.toString().take(12).padStart(12, '0')
    val cashback = this.cashback.toString().take(12).padStart(12, '0')
    val blacklist = this.blacklist.toString().take(1).padStart(1, '0')
    val connection = this.connection.toString().take(1).padStart(1, '0')
    val tefPIN = this.tefPIN.toString().take(1).padStart(1, '0')
    val pinInfo = this.pinInfo.toString().take(35).padEnd(35, ' ')
    val riskManagement = this.riskManagement.toString().take(1).padStart(1, '0')
    // floorlimitValue and thresholdValue are hexadecimal like the Aid limits, while the two
    // percentages stay decimal in two digits.
    val floorlimitValue = this.floorlimitValue.toString(16).take(8).padStart(8, '0')
    val targetPercentage = this.targetPercentage.toString().take(2).padStart(2, '0')
    val thresholdValue = this.thresholdValue.toString(16).take(8).padStart(8, '0')
    val maxPercentage = this.maxPercentage.toString().take(2).padStart(2, '0')
    val acquirerDataLen = this.acquirerDataLen.toString().take(3).padStart(3, '0')
    // All twelve fields have fixed widths, giving 86 characters.
    return "${amount}${cashback}${blacklist}${connection}${tefPIN}${pinInfo}${riskManagement}${floorlimitValue}${targetPercentage}${thresholdValue}${maxPercentage}${acquirerDataLen}"
}

fun Transaction.serialize(): String {
    // acquirerId and transactionType are filled with '0' on the right, so a one-character value of
    // 5 becomes "50", not "05".
    val acquirerId = this.acquirerId.toString().take(2).padEnd(2, '0')
    val transactionType = this.transactionType.toString().take(2).padEnd(2, '0')
    val amount = this.amount.toString().take(12).padStart(12, '0')
    val date = this.date.toString().take(6).padEnd(6, ' ')
    val time = this.time.toString().take(6).padEnd(6, ' ')
    val timestamp = this.timestamp.toString().take(10).padEnd(10, '0')
    val filterSize = this.filterSize.toString().take(2).padStart(2, '0')
    // As with issuerScripts, the filter is copied without a width, so the result is 41 characters
    // plus the filter's length, and filterSize is not derived from it here.
    val filter = this.filter.toString().padEnd(0, ' ')
    val contactlessEnabled = this.contactlessEnabled.toString().take(1).padStart(1, '0')
    return "${acquirerId}${transactionType}${amount}${date}${time}${timestamp}${filterSize}${filter}${contactlessEnabled}"
}
