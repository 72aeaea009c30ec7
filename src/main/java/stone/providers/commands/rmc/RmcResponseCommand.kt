package stone.providers.commands.rmc

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's RMC command: its id and status. */
class RmcResponseCommand(response: String) : CommandResponseAbstract(response)
