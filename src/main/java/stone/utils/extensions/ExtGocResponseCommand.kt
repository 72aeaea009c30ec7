/*
 * Decrypted counterparts of the PIN block, key serial number and EMV data, each null when the raw
 * field is null.
 */
package stone.utils.extensions

import stone.providers.commands.goc.GocResponseCommand

val GocResponseCommand.decryptedPinBlk: String?
    get() = pinBlk?.run { decrypt() }

val GocResponseCommand.decryptedKeySerialNumber: String?
    get() = keySerialNumber?.run { decrypt() }

val GocResponseCommand.decryptedEmvData: String?
    get() = emvData?.run { decrypt() }
