package stone.providers.commands.prt

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's PRT command: its id and status. */
class PrtResponseCommand(response: String) : CommandResponseAbstract(response)
