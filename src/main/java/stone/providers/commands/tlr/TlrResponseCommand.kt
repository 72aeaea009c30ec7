package stone.providers.commands.tlr

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's TLR command: its id and status. */
class TlrResponseCommand(response: String) : CommandResponseAbstract(response)
