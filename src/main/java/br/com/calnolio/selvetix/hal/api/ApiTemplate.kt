package br.com.calnolio.selvetix.hal.api

/**
 * Common base of the HAL component APIs.
 */
abstract class ApiTemplate
