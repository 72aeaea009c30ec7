package stone.providers.commands.cke

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's CKE command: its id and status. */
class CkeResponseCommand(response: String) : CommandResponseAbstract(response)
