/*
 * Connects pinpad failures to the PAL's exception type and builds pinpad callbacks from lambdas.
 * toPalException hands the failed PinpadResult to ErrorMapper; callbacks wraps the given lambdas
 * in one PinpadCallbacks object.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad

import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException

/** A pinpad result code mapped to a PAL failure. */
class PalPinpadException(code: Int, categoryCode: Int, message: String? = null) :
    PalException(code, categoryCode, message) {
    /**
     * Unpacks a domain Result into code, category code and message.
     */
    constructor(result: Result) : this(result.resultCode, result.categoryCode, result.message)
}

/**
 * Delegates the whole code-to-failure mapping to ErrorMapper.map with the original result.
 */
fun PinpadException.toPalException(): PalException = ErrorMapper.map(result)

/**
 * Builds pinpad callbacks from lambdas; a missing event handler answers 0.
 */
fun callbacks(
    onAbort: () -> Unit,
    onEvent: ((Int, String) -> Int)?,
    onShowMenu: (Int, String, Array<PinpadCallbacks.MenuItem>, PinpadCallbacks.MenuResult) -> Unit,
    onKeyEvent: ((Int) -> Int)? = null
): PinpadCallbacks = object : PinpadCallbacks {
    // onAbort() here is the captured parameter: local names take precedence over the member, so
    // this is not recursive.
    override fun onAbort() = onAbort()
    override fun onEvent(eventId: Int, eventParam: String) = onEvent?.invoke(eventId, eventParam) ?: 0
    override fun onShowMenu(
        eventId: Int,
        eventParam: String,
        items: Array<PinpadCallbacks.MenuItem>,
        menuResult: PinpadCallbacks.MenuResult
    ) = onShowMenu(eventId, eventParam, items, menuResult)
    // Ignores its arguments and always answers 0; no lambda can change this.
    override fun onShowPinEntry(message: String, amount: Long, digits: Int) = 0
    // onKeyEvent defaults to null, and then answers 0 like onEvent.
    override fun onKeyEvent(keyCode: Int) = onKeyEvent?.invoke(keyCode) ?: 0
}
