/*
 * Converts instalment types between the data-container enum and the SDK enum in both directions,
 * and parses a name string into the SDK enum.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.transaction.InstalmentType

import stone.application.xml.enums.InstalmentTypeEnum

fun InstalmentType.toSdkInstalmentType() = when (this) {
    InstalmentType.NONE -> InstalmentTypeEnum.None
    InstalmentType.MERCHANT -> InstalmentTypeEnum.Merchant
    InstalmentType.ISSUER -> InstalmentTypeEnum.Issuer
}

/**
 * Matching is exact and case-sensitive, so any other text, such as "merchant" in lower case,
 * yields None rather than an error.
 */
fun String.toSdkInstalmentType(): InstalmentTypeEnum = when {
    this == "MERCHANT" -> InstalmentTypeEnum.Merchant
    this == "ISSUER" -> InstalmentTypeEnum.Issuer
    else -> InstalmentTypeEnum.None
}

fun InstalmentTypeEnum.toDataContainerInstalmentType() = when (this) {
    InstalmentTypeEnum.None -> InstalmentType.NONE
    InstalmentTypeEnum.Issuer -> InstalmentType.ISSUER
    InstalmentTypeEnum.Merchant -> InstalmentType.MERCHANT
}
