package br.com.calnolio.selvetix.hal.serial.bc.utils

/**
 * Maps a failed exchange to a pinpad result code: 31 (logical communication error) for protocol
 * state errors, 30 (physical) for anything else.
 */
fun Exception.toResultCode(): Int = if (this is IllegalStateException) 31 else 30
