package pt.ctt.d2.courier.location;

import android.location.Location;

import java.util.Locale;

/**
 * Helpers for device location fixes.
 */
public class LocationUtils {

    /**
     * One line for the log: provider, coordinates, accuracy in metres and fix time.
     */
    public static String describe(Location location) {
        return String.format(Locale.US, "%s lat:%s lon:%s acc:%s time:%d", location.getProvider(),
                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
    }

    /**
     * True when the fix has an accuracy radius of at most the given metres.
     */
    public static boolean isAccurate(Location location, int metres) {
        return location.hasAccuracy() && location.getAccuracy() <= metres;
    }
}
