package br.com.calnolio.selvetix.hal.api.bc.exception

import br.com.calnolio.selvetix.hal.api.bc.PinpadResult

/**
 * A pinpad command that ended with a non-zero result code.
 */
class PinpadException(val result: PinpadResult) : Exception("${result.command} failed: ${result.resultCode}")
