package stone.application.interfaces

import stone.application.enums.StoneTextAlignment
import stone.application.enums.StoneTextSize

/** A line to print with its alignment and size. */
@Deprecated("This class will be removed in the next major version")
interface StoneCustomizedText {
    val text: String
    val alignment: StoneTextAlignment
    val size: StoneTextSize
}
