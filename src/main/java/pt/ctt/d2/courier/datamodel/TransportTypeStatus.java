/*
 * Holds the status of a transport as one of three states. Each state has a numeric id, a label
 * string resource and an icon drawable, and fromInteger decodes a stored id.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public enum  TransportTypeStatus {
    PENDING(1, R.string.transport_pending_status, R.drawable.ic_transport_status_pending),
    ACTIVE(2, R.string.transport_active_status, R.drawable.ic_transport_status_active),
    INACTIVE(3, R.string.transport_inactive_status, R.drawable.ic_transport_status_inactive);

    private final int id;
    private final int description;
    private final int icon;

    TransportTypeStatus(int id, int description, int icon) {
        this.id = id;
        this.description = description;
        this.icon = icon;
    }

    /**
     * Ids other than 1, 2 or 3 match no case and fall through to the trailing return of null.
     */
    public static TransportTypeStatus fromInteger(int x) {
        switch(x) {
            case 1:
                return PENDING;
            case 2:
                return ACTIVE;
            case 3:
                return INACTIVE;
        }
        return null;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The label comes from the string resource through the application context.
        return CttCourierApp.getAppContext().getString(description);
    }
}
