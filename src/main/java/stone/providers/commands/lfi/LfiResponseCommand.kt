package stone.providers.commands.lfi

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's LFI command: its id and status. */
class LfiResponseCommand(response: String) : CommandResponseAbstract(response)
