/*
 * Turns a pinpad result into a domain exception, which map returns instead of throwing. The
 * integer resultCode picks the case. For codes 12, 13, 43 and 68 the command string also matters:
 * GPN and GOC turn 12 and 13 into PalPedException, and FNC changes the mapping of 43 and 68.
 * Card-related codes pass a capture mode name (ICC, PICC or MAG) as the third argument, and most
 * other codes pass a text message. Any code not listed yields PalPinpadException(-99, -99) with
 * the unknown code in its message.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad

import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.exception.PalPedException
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult

internal object ErrorMapper {

    /**
     * Only resultCode and command are read from the input. Because the exception is returned, the
     * caller decides whether to throw it, wrap it or inspect it.
     */
    fun map(res: PinpadResult): PalException {
        return when (res.resultCode) {
            10 -> PalPinpadException(-11,-10, "Invalid Call")
            12 -> {
                // The command comparison is exact and case-sensitive. For example, code 12 with
                // command GPN gives PalPedException(-15), while code 12 with any other command,
                // including an empty one, gives PalPinpadException(-4, -41).
                if (res.command == "GPN" || res.command == "GOC"){
                    PalPedException(-15)
                }else{
                    PalPinpadException(-4,-41)
                }
            }
            13 -> {
                if (res.command == "GPN" || res.command == "GOC"){
                    PalPedException(-12)
                }else{
                    PalPinpadException(-4,-43)
                }
            }
            60 -> PalPinpadException(-4,-40, CardInfo.CaptureModeEnum.ICC.name)
            61 -> PalPinpadException(-4,-42, CardInfo.CaptureModeEnum.ICC.name)
            62 -> PalPinpadException(-4,-45)
            66 -> PalPinpadException(-4,-42, CardInfo.CaptureModeEnum.ICC.name)
            67 -> PalPinpadException(-4,-46, CardInfo.CaptureModeEnum.ICC.name)
            68 -> {
                if (res.command == "FNC"){
                    // Only for FNC is the exception built from a Result, with just resultCode set
                    // to -8.
                    PalPinpadException(Result.builder().resultCode(-8).build())
                }else{
                    PalPinpadException(-4, -42, CardInfo.CaptureModeEnum.ICC.name)
                }
            }
            // Codes 69, 70 and 76 all produce the same ICC exception.
            69 -> PalPinpadException(-3, -32, CardInfo.CaptureModeEnum.ICC.name)
            70 -> PalPinpadException(-3, -32, CardInfo.CaptureModeEnum.ICC.name)
            71 -> PalPinpadException(-2, -208, CardInfo.CaptureModeEnum.ICC.name)
            80 -> PalPinpadException(-4, -48, CardInfo.CaptureModeEnum.PICC.name)
            82 -> PalPinpadException(-4, -46, CardInfo.CaptureModeEnum.PICC.name)
            83 -> PalPinpadException(-4, -42, CardInfo.CaptureModeEnum.PICC.name)
            84 -> PalPinpadException(-3, -38, CardInfo.CaptureModeEnum.PICC.name)
            85 -> PalPinpadException(-2, -208, CardInfo.CaptureModeEnum.PICC.name)
            87 -> PalPinpadException(-3, -38, CardInfo.CaptureModeEnum.PICC.name)
            30 -> PalPinpadException(-11, -30, "Communication error (physical)")
            31 -> PalPinpadException(-11, -31, "Communication error (logical)")
            41 -> PalPinpadException(-4, -40, CardInfo.CaptureModeEnum.MAG.name)
            43 -> {
                if (res.command == "FNC"){
                    PalPinpadException(-4, -47)
                }else{
                    PalPinpadException(-4, -44)
                }
            }
            15 -> PalPinpadException(-9,-106,"Pinpad not open")
            14 -> PalPinpadException(-9,-107,"Pinpad already open")
            76 -> PalPinpadException(-3, -32, CardInfo.CaptureModeEnum.ICC.name)
            20 -> PalPinpadException(-9,-106,"Tables are not loaded")
            42 -> PalPedException(-17)
            44 -> PalPedException(-10)
            21 -> PalPinpadException(-3, -37, "Load tables error")
            else -> PalPinpadException(-99, -99, "Invalid resultCode: ${res.resultCode}")
        }
    }
}
