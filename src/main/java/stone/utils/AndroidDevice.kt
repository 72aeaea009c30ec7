/*
 * Reports Marshmallow support; the check returns true unconditionally.
 */
package stone.utils

fun hasMarshmallow(): Boolean = true
