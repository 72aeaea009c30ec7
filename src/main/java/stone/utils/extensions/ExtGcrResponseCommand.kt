/*
 * Adds decrypted views of the command's card fields. Each property calls decrypt() on its field
 * only when the field is present and yields null otherwise. Values are recomputed on every access,
 * since extension properties keep no state.
 */
package stone.utils.extensions

import stone.providers.commands.gcr.GcrResponseCommand

val GcrResponseCommand.decryptedFirstTrack: String?
    get() = firstTrack?.run { decrypt() }

val GcrResponseCommand.decryptedSecondTrack: String?
    get() = secondTrack?.run { decrypt() }

val GcrResponseCommand.decryptedThirdTrack: String?
    get() = thirdTrack?.run { decrypt() }

val GcrResponseCommand.decryptedPanCard: String?
    get() = panCard?.run { decrypt() }

val GcrResponseCommand.decryptedPanSequenceNumber: String?
    get() = panSequenceNumber?.run { decrypt() }

val GcrResponseCommand.decryptedExpirationDate: String?
    get() = expirationDate?.run { decrypt() }
