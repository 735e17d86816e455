/*
 * Enumerates the object kinds, each pairing a numeric id with a string resource for its label and
 * three drawable resources for its white, dark and colored icons. fromInteger turns a numeric id
 * back into a constant. toString resolves the label through the application context, so
 * CttCourierApp.getAppContext() must return a usable context whenever a constant is printed.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public  enum DeliveryObjectType {

    ENVELOPE (1, R.string.waypoint_object_type_envelope, R.drawable.ic_object_envelope_white,
            R.drawable.ic_object_envelope_dark, R.drawable.ic_object_envelope_colored),

    BOX_M (2, R.string.waypoint_object_type_boxm, R.drawable.ic_object_box_m_white,
            R.drawable.ic_object_box_m_dark, R.drawable.ic_object_box_m_colored),

    BOX_L (3, R.string.waypoint_object_type_boxl, R.drawable.ic_object_box_l_white,
            R.drawable.ic_object_box_l_dark, R.drawable.ic_object_box_l_colored),

    BAG (4, R.string.waypoint_object_type_bag, R.drawable.ic_object_bag_white,
            R.drawable.ic_object_bag_dark, R.drawable.ic_object_bag_colored),

    GARMENT (5, R.string.waypoint_object_type_garment, R.drawable.ic_object_garment_white,
            R.drawable.ic_object_garment_dark, R.drawable.ic_object_garment_colored),

    POSTER (6, R.string.waypoint_object_type_poster, R.drawable.ic_object_poster_white,
            R.drawable.ic_object_poster_dark, R.drawable.ic_object_poster_colored),

    CUSTOM (7, R.string.waypoint_object_type_custom, R.drawable.ic_object_custom_white,
            R.drawable.ic_object_custom_dark, R.drawable.ic_object_custom_colored);

    private final int id;
    /**
     * A string resource id, not the text itself; toString resolves it on each call.
     */
    private final int description;
    private final int whiteIcon;
    private final int darkIcon;
    private final int coloredIcon;

    DeliveryObjectType(int id, int description, int whiteIcon, int darkIcon, int coloredIcon){
        this.id = id;
        this.description = description;
        this.whiteIcon = whiteIcon;
        this.darkIcon = darkIcon;
        this.coloredIcon = coloredIcon;
    }

    /**
     * Maps ids by an explicit switch rather than by ordinal, so a new constant needs its own case
     * here. Any id outside 1 to 7, such as 0 or 8, returns null, and callers must check for that
     * before calling getters on the result.
     */
    public static DeliveryObjectType fromInteger(int typeId) {
        switch(typeId) {
            case 1:
                return ENVELOPE;
            case 2:
                return BOX_M;
            case 3:
                return BOX_L;
            case 4:
                return BAG;
            case 5:
                return GARMENT;
            case 6:
                return POSTER;
            case 7:
                return CUSTOM;
            default:
                return null;
        }
    }

    public int getColoredIcon() {
        return coloredIcon;
    }

    public int getDarkIcon() {
        return darkIcon;
    }

    public int getId() {
        return id;
    }

    public int getWhiteIcon() {
        return whiteIcon;
    }

    /**
     * String concatenation and printing show the resource text here, not the constant name
     * ENVELOPE.
     */
    public String toString() {
        return CttCourierApp.getAppContext().getString(this.description);
    }


}
