/*
 * Configures the device's mobile data access point and switches mobile data on or off, using
 * Android's telephony content provider and TelephonyManager. configureApn builds the row values
 * from the ApnInfo and looks for an existing carriers row with the same apn name. If one exists,
 * it marks that row preferred. Otherwise it inserts a new row, reads back its _id and marks that
 * row preferred. All provider calls go through the ContentResolver of the Context given at
 * construction. Mobile data is switched by calling setDataEnabled through reflection, so any
 * failure shows up only as a false result.
 */
package br.com.calnolio.payment.domain.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import br.com.calnolio.payment.domain.datamodel.ApnInfo;
import br.com.calnolio.payment.domain.exception.SimCardNotFoundException;
import br.com.calnolio.payment.domain.interfaces.device.NetworkApi;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkAdapter implements NetworkApi {

    private static Logger logger = LoggerFactory.getLogger("NetworkAdapter");

    /**
     * Table of all configured access points; new rows are inserted here and looked up by their apn
     * column.
     */
    private static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
    /**
     * Updating this URI with an apn_id value makes that row the preferred access point.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private Context context;

    public NetworkAdapter(Context context){
        this.context = context;
    }

    @Override
    public boolean configureApn(ApnInfo apnInfo) {
        logger.debug("Starting to configure APN");
        int set;
        boolean result = false;


        ContentValues apnContent = null;
        try {
            // Building the values can fail when no SIM card is found; the method then reports
            // false without touching the provider.
            apnContent = NetworkUtils.getContentValuesForApnInfo(context,apnInfo);
        } catch (SimCardNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // findApn already marks a matching row preferred and returns true, so the insert branch
        // runs only when no row has this apn name.
        if(!(result = findApn(apnInfo.getApn()))){
            int newApnId = addNewApn(context,apnContent);
            // -1 means the insert gave back no row; the method then falls through and returns the
            // false result.
            if(newApnId !=-1){
                set = setApn(newApnId);
                // True only when the preferred-APN update reports exactly one changed row.
                return set == 1;
            }
        }

        return result;
    }

    @Override
    public boolean removeApn(String stoneSimId) {
        logger.warn("This remove APN doesn't work");

        return false;
    }

    private int addNewApn(Context context,ContentValues tempApn) {
        ContentResolver resolver = context.getContentResolver();
        // Stays -1 when the provider returns no URI for the new row; otherwise the _id is read, as
        // a short, from a query on that row's URI.
        short ret = -1;

        Cursor c = null;
        Uri newRow = resolver.insert(APN_LIST_URI,tempApn);
        if(newRow != null) {
            c = resolver.query (newRow, null, null, null, null);
            final int idIndex = c.getColumnIndex ("_id");
            c.moveToFirst ();
            ret = c.getShort(idIndex);

        }
        if (c!=null) {
            c.close();
        }

        return ret;
    }

    private int setApn(long id) {
        logger.trace("setApn(id = {})", id);
        logger.debug("Starting to set APN as current");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        int ret = resolver.update(PREFERRED_APN_URI, values, (String)null, (String[])null);
        logger.trace("setApn = {}", ret);
        return ret;
    }


    private boolean findApn(final String Name) {
        logger.trace("findApn(name = {})", Name);
        String[] projection = new String[]{"_id", "apn"};
        String[] arguments = new String[]{Name};
        // Matches the apn column exactly against the given name; only the first matching row is
        // used, and it is made preferred as a side effect.
        Cursor c = context.getContentResolver().query(APN_LIST_URI, projection, "apn = ?", arguments, (String)null);
        boolean result = false;
        if (c != null) {
            if (c.moveToFirst()) {
                logger.debug("APN "+ c.getString(1));
                setApn (c.getLong (0));
                result = true;
            }

            c.close ();
        }
        logger.debug("APN found" + result);
        logger.trace("findApn = {}", result);
        return result;
    }

    @Override
    public boolean enableMobileNetwork(boolean isEnabled) {
        logger.trace("enableMobileNetwork(isEnabled = {})", isEnabled);
        boolean result = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> aClass = telephonyManager.getClass();
            // getDeclaredMethod sees only methods declared on the runtime class itself; if the
            // method is absent or the call is refused, the exception is logged and false is
            // returned.
            Method method = aClass.getDeclaredMethod("setDataEnabled", boolean.class);
            method.invoke(telephonyManager, isEnabled);
            result = true;
        } catch (Exception ex) {
            logger.error("Error setting mobile data state ", ex);
        }
        logger.trace("enableMobileNetwork = {}", result);
        return result;
    }
}
