package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.command

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.ext.genericCmdOrThrows

/** Asks the card being processed for the given tags; answers their TLVs. */
suspend fun retrieveTags(pinpad: Pinpad, tags: String): String = pinpad.genericCmdOrThrows(tags)
