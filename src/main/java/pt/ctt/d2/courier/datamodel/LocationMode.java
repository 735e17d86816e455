/*
 * Lists the device location modes and turns text into one of them.
 */
package pt.ctt.d2.courier.datamodel;

public enum LocationMode {
    LOCATION_MODE_BATTERY_SAVING,
    LOCATION_MODE_HIGH_ACCURACY,
    LOCATION_MODE_OFF,
    LOCATION_MODE_SENSORS_ONLY;

    /**
     * Compares text with each constant name ignoring case, so "location_mode_off" gives
     * LOCATION_MODE_OFF; null or unknown text returns null instead of throwing as valueOf would.
     */
    public static LocationMode fromString(String text) {
        if (text != null) {
            for (LocationMode mode : LocationMode.values()) {
                if (text.equalsIgnoreCase(mode.name())) {
                    return mode;
                }
            }
        }
        return null;
    }
}
