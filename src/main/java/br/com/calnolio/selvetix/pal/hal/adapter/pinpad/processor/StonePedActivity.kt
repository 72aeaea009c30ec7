package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.processor

import android.app.Activity
import android.os.Bundle
import br.com.calnolio.selvetix.pin.layout.R

/**
 * Shows the PIN entry keyboard while the pinpad captures a PIN; closed through [onClosePed].
 */
class StonePedActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.regularkeyboard)
        // The closer may be invoked from a coroutine thread, so finish is posted to the UI thread.
        onClosePed = { runOnUiThread { finish() } }
    }

    override fun onDestroy() {
        // Cleared so a late call cannot finish an activity that is already destroyed.
        onClosePed = null
        super.onDestroy()
    }

    companion object {
        @Volatile
        var onClosePed: (() -> Unit)? = null
    }
}
