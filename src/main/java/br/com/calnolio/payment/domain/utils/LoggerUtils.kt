/*
 * Returns an SLF4J logger named by the reified type argument's class.
 */
package br.com.calnolio.payment.domain.utils

import org.slf4j.Logger
import org.slf4j.LoggerFactory

inline fun <reified T> getLogger(): Logger {
    return LoggerFactory.getLogger(T::class.java)
}
