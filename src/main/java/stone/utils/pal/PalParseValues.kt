package stone.utils.pal

import br.com.calnolio.payment.domain.enums.TransTypeEnum
import stone.application.enums.TypeOfTransactionEnum

/**
 * valueOf throws IllegalArgumentException when TransTypeEnum has no constant of the same name.
 */
object PalParseValues {
    /** The PAL transaction type of the same name. */
    @JvmStatic
    fun parseToTransTypeEnum(type: TypeOfTransactionEnum): TransTypeEnum = TransTypeEnum.valueOf(type.name)
}
