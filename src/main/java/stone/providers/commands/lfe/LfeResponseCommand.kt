package stone.providers.commands.lfe

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's LFE command: its id and status. */
class LfeResponseCommand(response: String) : CommandResponseAbstract(response)
