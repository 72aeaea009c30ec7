/*
 * Deprecated horizontal text alignment options: left, centre and right.
 */
package stone.application.enums

@Deprecated("This class will be removed in the next major version")
enum class StoneTextAlignment {
   LEFT,
   CENTER,
   RIGHT
}
