/*
 * Fixed feature switches: dual GCR for extended AID always reports true, and event-based callbacks
 * always report false.
 */
package br.com.calnolio.selvetix.pal.hal

object FeatureToggle {
    fun isDualGCRForExtendedAidSupported() = true
    fun isEventBasedCallbackEnabled() = false
}
