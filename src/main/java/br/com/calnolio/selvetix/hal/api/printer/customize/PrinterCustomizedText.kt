/*
 * Describes styled text for printing: the string, its alignment and one of four sizes, each named
 * by how many columns fit on a line.
 */
package br.com.calnolio.selvetix.hal.api.printer.customize

enum class Alignment { LEFT, CENTER, RIGHT }

enum class CustomizedTextSize { HUGE_10_COLUMNS, BIG_16_COLUMNS, MEDIUM_32_COLUMNS, SMALL_48_COLUMNS }

interface PrinterCustomizedText {
    fun getText(): String
    fun getAlignment(): Alignment
    fun getTextSize(): CustomizedTextSize
}
