/*
 * Base class for device dependency providers that keeps the Android Context and creates a
 * TerminalSettingsManager from it during construction, after context is assigned.
 */
package br.com.calnolio.payment.domain.wrapper

import android.content.Context

import br.com.calnolio.payment.domain.interfaces.device.DeviceDependencyProvider
import br.com.calnolio.selvetix.settings.client.domain.TerminalSettingsManager

internal abstract class DeviceDependencyWrapper(context: Context) : DeviceDependencyProvider {
    protected var context: Context = context

    protected val terminalSettings: TerminalSettingsManager = TerminalSettingsManager(this.context)
}
