package stone.providers.commands.lfc

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's LFC command: its id and status. */
class LfcResponseCommand(response: String) : CommandResponseAbstract(response)
