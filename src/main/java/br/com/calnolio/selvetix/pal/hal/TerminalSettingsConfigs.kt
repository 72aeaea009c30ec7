/*
 * Named terminal setting keys, each paired with a boolean in a TerminalSettingsConfig; the
 * event-based callback and dual GCR entries carry the opposite values to FeatureToggle's switches.
 */
package br.com.calnolio.selvetix.pal.hal

import br.com.calnolio.selvetix.settings.client.domain.model.TerminalSettingsConfig

object TerminalSettingsConfigs {
    val isDccEnabled = TerminalSettingsConfig("DCC_ENABLED", false)
    val isEventBasedCallbackEnabled = TerminalSettingsConfig("IS_EVENT_BASED_CALLBACK_ENABLED", true)
    val isDualGCRForExtendedAidSupported = TerminalSettingsConfig("IS_DUAL_GCR_FOR_EXTENDED_AID_SUPPORTED", false)
    val isContactlessDisabled = TerminalSettingsConfig("IS_CONTACTLESS_DISABLED", false)
}
