/*
 * Lets payment code use the shared analytics ErrorEvent under its own package.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.events

typealias ErrorEvent = br.com.calnolio.sdk.android.commons.analytics.transport.ErrorEvent
