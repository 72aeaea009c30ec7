package stone.providers.commands.opn

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's OPN command: its id and status. */
class OpnResponseCommand(response: String) : CommandResponseAbstract(response)
