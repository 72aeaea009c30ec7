package stone.providers.commands.dsp

import stone.providers.commands.CommandResponseAbstract

/** Answer of the pinpad's DSP command: its id and status. */
class DspResponseCommand(response: String) : CommandResponseAbstract(response)
