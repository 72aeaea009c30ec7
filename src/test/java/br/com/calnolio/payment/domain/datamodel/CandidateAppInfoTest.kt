/*
 * Robolectric tests for CandidateAppInfo: how makeAppLabel chooses a label, that a Parcel round
 * trip gives an equal object, and the order produced by alphaComparator.
 */
package br.com.calnolio.payment.domain.datamodel

import android.os.Parcel
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CandidateAppInfoTest {
    @Test
    fun preferredNameOnlyWithCodeTableOne() {
        // The preferred name is used only when the code table index is 1; index 2 falls back to
        // the label.
        assertEquals("PREF", CandidateAppInfo.makeAppLabel("LABEL".toByteArray(), "PREF".toByteArray(), 1))
        assertEquals("LABEL", CandidateAppInfo.makeAppLabel("LABEL".toByteArray(), "PREF".toByteArray(), 2))
        // A blank preferred name falls back to the label even with index 1.
        assertEquals("LABEL", CandidateAppInfo.makeAppLabel("LABEL", " ", 1))
        // With both names null the label is an empty string, not null.
        assertEquals("", CandidateAppInfo.makeAppLabel(null as String?, null, 0))
    }

    @Test
    fun parcelRoundTripKeepsTypeAndFlags() {
        listOf(
            CandidateAppInfo("CREDITO", "A0000000041010", TransTypeEnum.CREDIT, isPinRequired = true, transTypeId = "1"),
            CandidateAppInfo("X", null, null)
        ).forEach { app ->
            val parcel = Parcel.obtain()
            // The parcel's position must be set back to 0 before reading, or createFromParcel
            // would start after the data just written.
            app.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            // Relies on equals, so the type, flags and null fields of both samples survive the
            // round trip.
            assertEquals(app, CandidateAppInfo.createFromParcel(parcel))
        }
    }

    @Test
    fun sortsLabelsIgnoringCase() {
        val apps = listOf(CandidateAppInfo("debito"), CandidateAppInfo("Credito"))
        assertEquals(listOf("Credito", "debito"), apps.sortedWith(CandidateAppInfo.alphaComparator()).map { it.appLabel })
    }
}
