package br.com.calnolio.selvetix.pal.hal.extensions

import br.com.calnolio.payment.domain.datamodel.CardInfo

/** [currencyCodeIsInternational] Identifies if the country code currency is different of BRL*/
fun currencyCodeIsInternational(applicationCurrencyCode: String) =
    applicationCurrencyCode.isNotEmpty() && (applicationCurrencyCode != "0986")

/** [issuerIsForeign] Identifies if the country code issuer is different of BRL*/
fun issuerIsForeign(issuerCurrencyCode: String) =
    issuerCurrencyCode.isNotEmpty() && (issuerCurrencyCode != "0076")

/**
 * [amountIsLowerThanCvm] Checks if the transaction amount is not above the cvm limit for
 * contactless (PICC) transactions. Returns true when there is no cvm limit.
 */
fun amountIsLowerThanCvm(amount: Int, cvmLimit: Long?, entryMode: String) =
    cvmLimit == null || entryMode == CardInfo.CaptureModeEnum.PICC.name && amount <= cvmLimit
