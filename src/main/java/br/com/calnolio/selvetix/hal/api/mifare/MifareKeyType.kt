/*
 * Selects which of a Mifare sector's two keys, A or B, authenticateSector uses.
 */
package br.com.calnolio.selvetix.hal.api.mifare

enum class MifareKeyType { TYPE_A, TYPE_B }
