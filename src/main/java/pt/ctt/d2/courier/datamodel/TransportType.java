/*
 * Maps each transport kind to a numeric id and four Android resource ids: one string for its label
 * and three drawables for regular, circle and map display. fromInteger turns a stored id back into
 * a constant. toString resolves the label through the application context, so the text follows the
 * app's current language.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public enum TransportType {
    MOTO(1, R.string.transport_moto, R.drawable.ic_transport_moto, R.drawable.ic_transport_moto_circle, R.drawable.ic_transport_moto_map),
    BIKE(2, R.string.transport_bike, R.drawable.ic_transport_bike, R.drawable.ic_transport_bike_circle, R.drawable.ic_transport_bike_map),
    WALK(3, R.string.transport_walk, R.drawable.ic_transport_walk, R.drawable.ic_transport_walk_circle, R.drawable.ic_transport_walk_map),
    VAN(4, R.string.transport_van, R.drawable.ic_transport_van, R.drawable.ic_transport_van_circle, R.drawable.ic_transport_van_map);

    /**
     * Numeric code matched by fromInteger; the ids run 1 to 4 in declaration order.
     */
    private final int id;
    private final int description;
    private final int regularIcon;
    private final int circleIcon;
    private final int mapIcon;

    TransportType(int id, int description, int regularIcon, int circleIcon, int mapIcon) {
        this.id = id;
        this.description = description;
        this.regularIcon = regularIcon;
        this.circleIcon = circleIcon;
        this.mapIcon = mapIcon;
    }

    /**
     * Returns null for any value outside 1 to 4, such as 0 or 5, so callers must check the result
     * before using it.
     */
    public static TransportType fromInteger(int arg) {
        switch (arg) {
            case 1:
                return MOTO;
            case 2:
                return BIKE;
            case 3:
                return WALK;
            case 4:
                return VAN;
            default:
                return null;
        }
    }

    public int getCircleIcon() {
        return circleIcon;
    }

    public int getId() {
        return id;
    }

    public int getMapIcon() {
        return mapIcon;
    }

    public int getRegularIcon() {
        return regularIcon;
    }

    @Override
    public String toString() {
        // Looks the string resource up on every call rather than caching it, so the text reflects
        // the context's current configuration.
        return CttCourierApp.getAppContext().getString(description);
    }
}
