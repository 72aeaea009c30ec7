/*
 * Exercises TerminalSettingsRepository against a TerminalSettingsProvider registered under
 * UriHelper.AUTHORITY. Values written by setPreferences come back through the typed getters and
 * through TerminalSettingsManager, and a missing key yields the getter's default or null. Only
 * primitive values may be written: a Double raises IllegalStateException. When no provider is
 * registered, TerminalSettingsManager returns each config's default.
 */
package br.com.calnolio.selvetix.settings.client.domain

import br.com.calnolio.selvetix.pal.hal.TerminalSettingsConfigs
import br.com.calnolio.selvetix.settings.client.domain.helper.UriHelper
import br.com.calnolio.selvetix.settings.provider.TerminalSettingsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TerminalSettingsRepositoryTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun readsWhatPreferencesSetAndDefaultsOtherwise() {
        // Registering the provider routes the repository's content resolver calls to it; the last
        // test leaves it out to see the defaults.
        Robolectric.setupContentProvider(TerminalSettingsProvider::class.java, UriHelper.AUTHORITY)
        val repository = TerminalSettingsRepository(context.contentResolver)
        repository.setPreferences(mapOf("MERCHANT" to "123", "RETRIES" to 3, "DCC_ENABLED" to true))
        assertEquals("123", repository.getString("MERCHANT", ""))
        assertEquals(3, repository.getInt("RETRIES", 0))
        assertEquals(9L, repository.getLong("MISSING", 9L))
        assertNull(repository.getIntOrNull("MISSING"))
        // localValue holds the written "123" rather than the "x" passed in.
        assertEquals("123", repository.getValues("MERCHANT", "x").localValue)
        // The manager reads the same provider, so the DCC_ENABLED value of true written above
        // shows through isDccEnabled.
        assertTrue(TerminalSettingsManager(context).get(TerminalSettingsConfigs.isDccEnabled))
    }

    @Test(expected = IllegalStateException::class)
    fun onlyPrimitivePreferences() {
        TerminalSettingsRepository(context.contentResolver).setPreferences(mapOf("K" to 1.5))
    }

    @Test
    fun withoutProviderTheDefaultHolds() {
        // With no provider, contactless stays enabled and event-based callbacks stay on, which are
        // these configs' defaults.
        assertFalse(TerminalSettingsManager(context).get(TerminalSettingsConfigs.isContactlessDisabled))
        assertTrue(TerminalSettingsManager(context).get(TerminalSettingsConfigs.isEventBasedCallbackEnabled))
    }
}
