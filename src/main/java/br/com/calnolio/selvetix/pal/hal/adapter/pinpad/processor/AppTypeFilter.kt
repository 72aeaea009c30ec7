package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.processor

import br.com.calnolio.payment.domain.enums.TransTypeEnum

/**
 * Get-card filter that keeps only the applications of one type: one entry of the application
 * type and the acquirer "00".
 */
internal class AppTypeFilter(private val type: TransTypeEnum) {
    /**
     * Number of entries in serialize(), always one.
     */
    val size = 1

    fun serialize() = type.appType + "00"
}
