package stone.providers.commands.tli

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's TLI command: its id and status. */
class TliResponseCommand(response: String) : CommandResponseAbstract(response)
