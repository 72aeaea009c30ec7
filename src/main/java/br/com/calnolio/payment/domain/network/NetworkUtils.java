package br.com.calnolio.payment.domain.network;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import br.com.calnolio.payment.domain.datamodel.ApnInfo;
import br.com.calnolio.payment.domain.exception.SimCardNotFoundException;

/** Builds the telephony carriers row of an APN for the SIM card in the device. */
final class NetworkUtils {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private NetworkUtils() {
    }

    /**
     * The APN's row; MCC and MNC default to the SIM operator's. Throws when no ready SIM card
     * gives an operator.
     */
    static ContentValues getContentValuesForApnInfo(Context context, ApnInfo apnInfo) throws SimCardNotFoundException {
        // getSystemService can return null, which the check below treats like a missing SIM.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        // The SIM operator is the MCC (3 digits) followed by the MNC (2 or 3). Under 5 characters
        // it cannot hold both, and the substrings below would fail.
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY
                || operator == null || operator.length() < 5) {
            throw new SimCardNotFoundException();
        }
        String mcc = apnInfo.getMcc() != null ? apnInfo.getMcc() : operator.substring(0, 3);
        // For operator "72405", this gives mcc "724" and mnc "05"; substring(3) also keeps a
        // 3-digit MNC whole.
        String mnc = apnInfo.getMnc() != null ? apnInfo.getMnc() : operator.substring(3);
        ContentValues values = new ContentValues();
        values.put("name", apnInfo.getName());
        values.put("apn", apnInfo.getApn());
        values.put("user", apnInfo.getUser());
        values.put("password", apnInfo.getPassword());
        values.put("mcc", mcc);
        values.put("mnc", mnc);
        // numeric joins the two, so "724" and "05" become "72405".
        values.put("numeric", mcc + mnc);
        // Registers the APN for both default data and SUPL traffic.
        values.put("type", "default,supl");
        return values;
    }
}
