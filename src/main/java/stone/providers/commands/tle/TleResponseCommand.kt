package stone.providers.commands.tle

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's TLE command: its id and status. */
class TleResponseCommand(response: String) : CommandResponseAbstract(response)
