package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.command

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.ext.genericCmdOrThrows

/** Asks the card being processed for the given tags; answers their TLVs. */
suspend fun retrieveTags(pinpad: Pinpad, tags: String): String = pinpad.genericCmdOrThrows(tags)

/** Whether a chip card sits in the reader now, as the pinpad's information record tells. */
suspend fun Pinpad.detectPresence(): Boolean = getInfo("04").let { it.resultCode == 0 && it.output?.startsWith("1") == true }
