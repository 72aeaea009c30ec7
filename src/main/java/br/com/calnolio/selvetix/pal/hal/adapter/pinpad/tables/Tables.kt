package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.tables

import br.com.calnolio.payment.domain.datamodel.Aid
import br.com.calnolio.payment.domain.datamodel.Capk
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.selvetix.bcap.compiler.generated.serialize
import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.toPalException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The AID and CAPK tables the flow gave, shared by loading and processing. */
class Tables {
    /**
     * Whole lists are replaced from one thread and read from others, never mutated in place.
     */
    @Volatile
    var aidList: List<Aid> = emptyList()

    @Volatile
    var capkList: List<Capk> = emptyList()

    fun queryAidByIndex(index: Int): Aid? = aidList.firstOrNull { it.recordIndex == index }

    /** Ten digits that change whenever any record changes: the pinpad keeps it with its tables. */
    fun timestamp(): String =
        (records().joinToString("").hashCode().toLong() and 0xFFFFFFFFL).toString().padStart(10, '0')

    /**
     * AIDs first, then CAPKs: the same order feeds both timestamp() and load(), so it must stay
     * fixed.
     */
    fun records(): List<String> = aidList.map { it.serialize() } + capkList.map { it.serialize() }
}

/** The table load commands: init with the time stamp, one record each, end. */
class TablesMaintenance(private val pinpad: Pinpad) {
    /**
     * Null when the command fails. That never equals a computed stamp, so a failure forces a
     * reload.
     */
    fun currentTimestamp(): String? = pinpad.getTimeStamp("00")?.takeIf { it.resultCode == 0 }?.output

    fun load(timestamp: String, records: List<String>) {
        check("TLI", pinpad.tableLoadInit("00$timestamp"))
        // The first failing record throws and stops the load, so TLE is not sent.
        records.forEach { check("TLR", pinpad.tableLoadRec("01$it")) }
        check("TLE", pinpad.tableLoadEnd())
    }

    private fun check(command: String, code: Int) {
        if (code != 0) throw PinpadException(PinpadResult(command, code))
    }
}

/**
 * Loads the tables into the pinpad once both lists are given, unless the pinpad already holds
 * them (same time stamp). Failures go to the flow's callback.
 */
class TablesController(
    private val maintenance: TablesMaintenance,
    private var coreEmvCallback: PaymentApi.EmvCallback,
    private val tables: Tables
) {
    fun setCoreEmvCallback(callback: PaymentApi.EmvCallback) {
        coreEmvCallback = callback
    }

    fun tryLoadTables(context: CoroutineContext): Job = CoroutineScope(context).launch {
        // Both lists must be given; with either one empty nothing is sent.
        if (tables.aidList.isEmpty() || tables.capkList.isEmpty()) return@launch
        try {
            // hashCode -1 gives "4294967295" and 42 gives "0000000042". Masking to 32 bits
            // unsigned keeps the stamp at ten digits.
            val timestamp = tables.timestamp()
            if (maintenance.currentTimestamp() != timestamp) maintenance.load(timestamp, tables.records())
        } catch (e: PinpadException) {
            coreEmvCallback.onResult(e.toPalException().toResult())
        } catch (e: PalException) {
            coreEmvCallback.onResult(e.toResult())
        }
    }
}
