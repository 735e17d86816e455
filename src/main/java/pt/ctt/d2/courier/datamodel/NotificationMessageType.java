/*
 * Lists the notification message types, each pairing a numeric id with a string resource for its
 * text.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public enum NotificationMessageType {
    TRAFFIC_DELAY(1, R.string.notification_traffic_delay),
    ADDRESS_NOT_FOUND(2, R.string.notification_address_not_found),
    CONTACT_NOT_FOUND(3, R.string.notification_contact_not_found),
    REQUEST_COURIER(4, R.string.notification_request_courier);

    /**
     * A string resource id, not text; toString turns it into text.
     */
    private final int description;
    private final int id;

    NotificationMessageType(int id, int description) {
        this.id = id;
        this.description = description;
    }

    public int getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }


    @Override
    public String toString() {
        // Looks the resource up through the application context on every call, so that context
        // must exist before toString runs, which includes string concatenation and logging.
        return CttCourierApp.getAppContext().getString(this.description);
    }
}
