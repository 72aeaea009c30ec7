/*
 * Converts an app's StoneCustomizedText into the printer's CustomizedTextInterface, copying the
 * text and mapping alignment and size one-to-one onto the printer enums.
 */
package stone.providers.model.printer

import br.com.calnolio.payment.domain.enums.Alignment
import br.com.calnolio.payment.domain.enums.CustomizedTextSize
import br.com.calnolio.payment.domain.interfaces.CustomizedTextInterface
import stone.application.enums.StoneTextAlignment
import stone.application.enums.StoneTextSize
import stone.application.interfaces.StoneCustomizedText

/** An app's customized line as the printer takes it. */
@Suppress("DEPRECATION")
class CustomizedText(stoneCustomizedText: StoneCustomizedText) : CustomizedTextInterface {
    override val text: String = stoneCustomizedText.text
    /**
     * This when has no else branch, so a new StoneTextAlignment value stops compilation here until
     * it is mapped.
     */
    override val alignment: Alignment = when (stoneCustomizedText.textAlignment) {
        StoneTextAlignment.LEFT -> Alignment.LEFT
        StoneTextAlignment.CENTER -> Alignment.CENTER
        StoneTextAlignment.RIGHT -> Alignment.RIGHT
    }
    /**
     * Column counts are dropped: for example, MEDIUM_32_COLUMNS becomes plain MEDIUM, and the
     * number in the name is not passed on.
     */
    override val textSize: CustomizedTextSize = when (stoneCustomizedText.textSize) {
        StoneTextSize.HUGE_10_COLUMNS -> CustomizedTextSize.HUGE
        StoneTextSize.BIG_16_COLUMNS -> CustomizedTextSize.BIG
        StoneTextSize.MEDIUM_32_COLUMNS -> CustomizedTextSize.MEDIUM
        StoneTextSize.SMALL_48_COLUMNS -> CustomizedTextSize.SMALL
    }
}
