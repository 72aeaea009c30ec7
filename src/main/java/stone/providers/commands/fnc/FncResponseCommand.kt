package stone.providers.commands.fnc

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's FNC command: its id and status. */
class FncResponseCommand(response: String) : CommandResponseAbstract(response)
