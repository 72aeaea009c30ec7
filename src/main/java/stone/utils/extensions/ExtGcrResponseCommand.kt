package stone.utils.extensions

import stone.providers.commands.gcr.GcrResponseCommand

/**
 * Each property returns null when the raw field is null and never calls decrypt for it.
 */
val GcrResponseCommand.decryptedFirstTrack: String?
    get() = firstTrack?.run { decrypt(this) }

val GcrResponseCommand.decryptedSecondTrack: String?
    get() = secondTrack?.run { decrypt(this) }

val GcrResponseCommand.decryptedThirdTrack: String?
    get() = thirdTrack?.run { decrypt(this) }

val GcrResponseCommand.decryptedPanCard: String?
    get() = panCard?.run { decrypt(this) }

val GcrResponseCommand.decryptedPanSequenceNumber: String?
    get() = panSequenceNumber?.run { decrypt(this) }

val GcrResponseCommand.decryptedExpirationDate: String?
    get() = expirationDate?.run { decrypt(this) }
