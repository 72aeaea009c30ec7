/*
 * Carries a PAL outcome. @JvmOverloads lets Java build it with any leading subset of the four
 * fields, and the builder does the same with defaults of 0 and null.
 */
package br.com.calnolio.payment.domain.datamodel

/**
 * Outcome of a PAL operation: a result code (0 is success), its category and details.
 */
data class Result @JvmOverloads constructor(
    val resultCode: Int = 0,
    val categoryCode: Int = 0,
    val message: String? = null,
    val iccRelatedData: String? = null
) {
    /**
     * Each setter returns the builder so calls chain; unset fields keep 0 or null.
     */
    class Builder {
        private var resultCode = 0
        private var categoryCode = 0
        private var message: String? = null
        private var iccRelatedData: String? = null
        fun resultCode(value: Int) = apply { resultCode = value }
        fun categoryCode(value: Int) = apply { categoryCode = value }
        fun message(value: String?) = apply { message = value }
        fun iccRelatedData(value: String?) = apply { iccRelatedData = value }
        fun build() = Result(resultCode, categoryCode, message, iccRelatedData)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
