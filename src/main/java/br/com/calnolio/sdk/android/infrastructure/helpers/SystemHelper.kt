/*
 * Wraps System.currentTimeMillis: wall-clock milliseconds since the Unix epoch.
 */
package br.com.calnolio.sdk.android.infrastructure.helpers

object SystemHelper {
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
