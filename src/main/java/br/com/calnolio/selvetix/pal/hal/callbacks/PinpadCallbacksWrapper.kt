package br.com.calnolio.selvetix.pal.hal.callbacks

import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks

/**
 * The callbacks the pinpad holds for its whole life; each flow wraps its own set in, replacing
 * the previous one. Without a wrapped set, events answer 0.
 */
class PinpadCallbacksWrapper : PinpadCallbacks {
    /**
     * Written by flows and read on the pinpad's callback thread.
     */
    @Volatile
    private var wrapped: PinpadCallbacks? = null

    /**
     * The previous set stops receiving events at once; there is no chaining.
     */
    fun wrap(callbacks: PinpadCallbacks) {
        wrapped = callbacks
    }

    override fun onAbort() {
        wrapped?.onAbort()
    }

    override fun onEvent(eventId: Int, eventParam: String): Int = wrapped?.onEvent(eventId, eventParam) ?: 0

    override fun onShowMenu(
        eventId: Int,
        eventParam: String,
        items: Array<PinpadCallbacks.MenuItem>,
        menuResult: PinpadCallbacks.MenuResult
    ) {
        wrapped?.onShowMenu(eventId, eventParam, items, menuResult)
    }

    override fun onShowPinEntry(message: String, amount: Long, digits: Int): Int =
        wrapped?.onShowPinEntry(message, amount, digits) ?: 0

    override fun onKeyEvent(keyCode: Int): Int = wrapped?.onKeyEvent(keyCode) ?: 0
}
