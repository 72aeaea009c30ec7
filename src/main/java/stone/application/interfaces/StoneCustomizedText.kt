package stone.application.interfaces

import stone.application.enums.StoneTextAlignment
import stone.application.enums.StoneTextSize

/**
 * A line of text to print, with its size and alignment. Deprecated; avoid in new code.
 */
@Deprecated("This class will be removed in the next major version")
class StoneCustomizedText(val text: String, val textSize: StoneTextSize, val textAlignment: StoneTextAlignment)
