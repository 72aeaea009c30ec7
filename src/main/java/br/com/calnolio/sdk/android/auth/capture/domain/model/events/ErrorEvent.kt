/*
 * Gives the shared analytics transport ErrorEvent a name in the capture events package.
 */
package br.com.calnolio.sdk.android.auth.capture.domain.model.events

typealias ErrorEvent = br.com.calnolio.sdk.android.commons.analytics.transport.ErrorEvent
