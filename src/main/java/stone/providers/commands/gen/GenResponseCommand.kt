package stone.providers.commands.gen

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's GEN command: its id and status. */
class GenResponseCommand(response: String) : CommandResponseAbstract(response)
