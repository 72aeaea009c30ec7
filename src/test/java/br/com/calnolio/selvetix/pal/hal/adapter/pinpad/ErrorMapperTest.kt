/*
 * Checks that ErrorMapper turns a pinpad result code into an exception whose code, category code
 * and message depend on the command. Codes 13, 68 and 43 map differently per command. An unknown
 * code is carried into the exception unchanged.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad

import br.com.calnolio.payment.domain.exception.PalPedException
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ErrorMapperTest {
    private fun map(command: String, code: Int) = ErrorMapper.map(PinpadResult(command, code))

    @Test
    fun codesDependOnTheCommand() {
        assertTrue(map("GPN", 13) is PalPedException)
        assertEquals(-12, map("GOC", 13).code)
        assertEquals(-43, map("GCR", 13).categoryCode)
        assertEquals(-8, map("FNC", 68).code)
        assertEquals("ICC", map("GOC", 68).message)
        assertEquals(-47, map("FNC", 43).categoryCode)
        assertEquals(-44, map("CKE", 43).categoryCode)
    }

    @Test
    fun unknownCodeIsKeptInTheMessage() {
        val e = map("GCR", 99)
        // An unmapped code 99 becomes -99 for both the code and the category, and the raw code
        // appears in the message.
        assertEquals(listOf(-99, -99, "Invalid resultCode: 99"), listOf(e.code, e.categoryCode, e.message))
    }
}
