package stone.providers.commands.clo

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's CLO command: its id and status. */
class CloResponseCommand(response: String) : CommandResponseAbstract(response)
