package stone.utils.datacontainermapper

import stone.application.enums.CardBrandEnum

/** The data container keeps the brand by the enum's ordinal; an unknown one is UNKNOWN. */
fun Int.toSdkCardBrand(): CardBrandEnum = CardBrandEnum.values().getOrElse(this) { CardBrandEnum.UNKNOWN }
