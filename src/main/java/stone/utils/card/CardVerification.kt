package stone.utils.card

import stone.application.enums.CardholderVerificationMethod

/**
 * Reads only the third character, so the service code must be at least three characters long.
 */
fun needPassword(serviceCode: String): Boolean {
    return serviceCode[2] == '0' ||
            serviceCode[2] == '3' ||
            serviceCode[2] == '5' ||
            serviceCode[2] == '6' ||
            serviceCode[2] == '7'
}

/**
 * Only the first character is read; an empty code throws.
 */
fun isAnIccCard(serviceCode: String): Boolean {
    return serviceCode[0] == '2' ||
            serviceCode[0] == '6'
}


fun checkCvmResults(cvm: String): CardholderVerificationMethod {
    // The lower six bits of the first CVM byte hold the method code
    val cvmHex = cvm.substring(0, 2).toInt(16) and 0x3F
    return CardholderVerificationMethod.getByCode(cvmHex)
}
