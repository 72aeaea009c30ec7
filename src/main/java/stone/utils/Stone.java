package stone.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import br.com.calnolio.sdk.android.commons.domain.EnvironmentEnum;
import stone.application.SessionApplication;
import stone.environment.Environment;
import stone.user.UserModel;

/**
 * The SDK's global state: the session, the environment, the app name set by the caller.
 */
public class Stone {

    private static final String SDK_VERSION = "1.0.0";

    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public static SessionApplication sessionApplication;

    public static Environment environment = Environment.PRODUCTION;
    private static String appName;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Maps the data container's environment to the SDK's and keeps it as the current one.
     */
    public static Environment getEnvironmentFromEnvironmentEnum(EnvironmentEnum environmentEnum) {
        environment = Environment.valueOf(environmentEnum.name());
        return environment;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        Stone.appName = appName;
    }

    public static SelveTixDevice getSelveTixDevice() {
        return new SelveTixDevice(PalHandler.INSTANCE);
    }

    /**
     * The activated merchant with this sale affiliation key, or null.
     */
    public static UserModel getUserBySak(String sak) {
        if (sessionApplication == null) return null;
        for (UserModel userModel : sessionApplication.getUserModelList()) {
            if (sak != null && sak.equals(userModel.getSaleAffiliationKey())) return userModel;
        }
        return null;
    }
}
