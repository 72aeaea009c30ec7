/*
 * Same pattern for the PIN block and key serial number: decrypt when present, else null.
 */
package stone.utils.extensions

import stone.providers.commands.gpn.GpnResponseCommand

val GpnResponseCommand.decryptedPinBlk: String?
    get() = pinBlk?.run { decrypt() }

val GpnResponseCommand.decryptedKeySerialNumber: String?
    get() = keySerialNumber?.run { decrypt() }
