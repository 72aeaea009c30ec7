/*
 * Exposes a payment-domain customized text to the HAL printer API. The text passes through
 * unchanged, while the alignment and size enums are translated between the two packages' types.
 */
package br.com.calnolio.selvetix.pal.hal.adapter

import br.com.calnolio.payment.domain.interfaces.CustomizedTextInterface
import br.com.calnolio.selvetix.hal.api.printer.customize.Alignment
import br.com.calnolio.selvetix.hal.api.printer.customize.CustomizedTextSize
import br.com.calnolio.selvetix.hal.api.printer.customize.PrinterCustomizedText

internal class CustomizedTextAdapter(
    private val customizedText: CustomizedTextInterface
) :
    PrinterCustomizedText {

    override fun getText(): String {
        return customizedText.text
    }

    /**
     * Maps one-to-one by name; the when has no else branch, so a new domain constant stops
     * compilation until it is mapped here.
     */
    override fun getAlignment(): Alignment {
        return when (customizedText.alignment) {
            br.com.calnolio.payment.domain.enums.Alignment.LEFT -> Alignment.LEFT
            br.com.calnolio.payment.domain.enums.Alignment.CENTER -> Alignment.CENTER
            br.com.calnolio.payment.domain.enums.Alignment.RIGHT -> Alignment.RIGHT
        }
    }

    /**
     * Each domain size maps to the HAL size named for its column count: HUGE to 10, BIG to 16,
     * MEDIUM to 32 and SMALL to 48 columns.
     */
    override fun getTextSize(): CustomizedTextSize {
        return when (customizedText.textSize) {
            br.com.calnolio.payment.domain.enums.CustomizedTextSize.HUGE -> {
                CustomizedTextSize.HUGE_10_COLUMNS
            }
            br.com.calnolio.payment.domain.enums.CustomizedTextSize.BIG -> {
                CustomizedTextSize.BIG_16_COLUMNS
            }
            br.com.calnolio.payment.domain.enums.CustomizedTextSize.MEDIUM -> {
                CustomizedTextSize.MEDIUM_32_COLUMNS
            }
            br.com.calnolio.payment.domain.enums.CustomizedTextSize.SMALL -> {
                CustomizedTextSize.SMALL_48_COLUMNS
            }
        }
    }
}
