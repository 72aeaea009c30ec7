package br.com.calnolio.payment.domain.exception

import br.com.calnolio.payment.domain.datamodel.Result

/**
 * A PAL failure carrying its result [code] and [categoryCode].
 */
open class PalException(val code: Int, val categoryCode: Int, message: String? = null) : Exception(message) {
    /**
     * Keeps the result's code, category and message.
     */
    constructor(result: Result) : this(result.resultCode, result.categoryCode, result.message)

    /**
     * iccRelatedData is not carried and comes back null.
     */
    fun toResult() = Result(code, categoryCode, message)
}

/** A failure reported by the PIN entry device (PED). */
class PalPedException(code: Int) : PalException(code, -1)

class SimCardNotFoundException : PalException(-12, -1, "SIM card not found")

class MifareNotImplementedPalException : PalException(-13, -1, "Mifare not implemented")
