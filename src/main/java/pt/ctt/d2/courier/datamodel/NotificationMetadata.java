/*
 * Carries the integer notification_type from a notification payload, with named constants for the
 * known type values.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class NotificationMetadata {

    /**
     * Codes to compare with notificationType; the values jump from 3 to 12, so the codes in
     * between have no constant here.
     */
    public final static int NOTIFICATION_TYPE_PENDING = 1;
    public final static int NOTIFICATION_TYPE_ASSIGNED = 2;
    public final static int NOTIFICATION_TYPE_HURRY = 3;
    public final static int NOTIFICATION_TYPE_SHOW_PHONE_MIN_CONFIG_DIALOG = 12;
    public final static int NOTIFICATION_TYPE_LOGOUT = 13;

    /**
     * Stays 0 when the JSON has no notification_type key, and 0 matches none of the constants.
     */
    @SerializedName("notification_type")
    private int notificationType;

    public NotificationMetadata() {
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public NotificationMetadata(int notificationType) {
        this.notificationType = notificationType;
    }
}
