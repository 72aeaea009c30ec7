package stone.providers.commands.lfr

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's LFR command: its id and status. */
class LfrResponseCommand(response: String) : CommandResponseAbstract(response)
