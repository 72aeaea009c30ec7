package br.com.calnolio.selvetix.hal.api.printer.customize

enum class Alignment { LEFT, CENTER, RIGHT }

enum class CustomizedTextSize(val columns: Int) {
    HUGE_10_COLUMNS(10), BIG_16_COLUMNS(16), MEDIUM_32_COLUMNS(32), SMALL_48_COLUMNS(48)
}

interface PrinterCustomizedText {
    fun getText(): String
    fun getAlignment(): Alignment
    fun getTextSize(): CustomizedTextSize
}
