/*
 * Names the two delivery speeds, each with a numeric id and a string resource label that toString
 * resolves through the application context.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public enum DeliveryType {

    SUPER_EXPRESS_IMEDIATE (1, R.string.delivery_superexpress_imediate),
    SUPER_EXPRESS_4H (2, R.string.delivery_superexpress_4h);

    private final int id;
    private final int description;

    DeliveryType(int id, int description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Returns null for any id other than 1 or 2, for example 0 or 3.
     */
    public static DeliveryType fromInteger(int x) {
        switch(x) {
            case 1:
                return SUPER_EXPRESS_IMEDIATE;
            case 2:
                return SUPER_EXPRESS_4H;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String toString(){
        return CttCourierApp.getAppContext().getString(this.description);
    }
}
