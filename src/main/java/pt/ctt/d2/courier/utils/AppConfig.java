package pt.ctt.d2.courier.utils;

import android.content.Context;
import android.location.LocationManager;

import pt.ctt.d2.courier.R;
import timber.log.Timber;

/**
 * Various configurations set together with each application build
 */
public final class AppConfig {

    public static boolean providerChangeDebounce = false;

    /** Tells if this is a QA build */
    public static boolean isQaBuild() {
        // Fixed to false, so getApiKey always returns the non-QA key.
        return false;
    }

    public static boolean allowEditProfile(Context context) {
        // Flags like this one are read from bool resources, so each build's resource set can
        // change them without code changes.
        return context.getResources().getBoolean(R.bool.allow_edit_profile);
    }

    /** Returns the jumpers api key according to the build type */
    public static String getApiKey(Context context) {
        return isQaBuild()
                ? context.getString(R.string.x_jumpers_api_key_qa)
                : context.getString(R.string.x_jumpers_api_key);
    }



    /** Get class object for name*/
    public static Class<?> classForName(String classPath) {
        // A null path and an unknown class both yield null. Only the unknown class is logged.
        if (classPath != null) {
            try {
                return Class.forName(classPath);
            } catch (ClassNotFoundException e) {
                Timber.e(e, "getClassFromName failed for classPath: %s", classPath);
            }
        }
        return null;
    }


    /** Get class object for name retrieved from resources*/
    public static Class<?> classForResourceName(Context ctx, int stringRef) {
        // The resource must hold a fully qualified class name, such as
        // "pt.ctt.d2.courier.activities.LoginActivity".
        String classPath = ctx.getString(stringRef);
        return classForName(classPath);
    }


    /**
     * Return whether all the debug functions should be enabled
     */
    public static boolean isDebugEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.debug_enabled);
    }

    /**
     * Returns whether this device has location feature enabled
     */

    public static boolean isLocationEnabled(Context context) {
        return androidx.core.location.LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Tells if logging to console is enabled
     */
    public static boolean isConsoleLoggingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.logging_to_console_enabled);
    }

    /** Whether the price values should be shown in the app UI */
    public static boolean showPriceValues(Context context) {
        return context.getResources().getBoolean(R.bool.show_price_values);
    }

}
