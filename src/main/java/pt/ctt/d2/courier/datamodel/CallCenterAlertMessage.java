package pt.ctt.d2.courier.datamodel;

/**
 * An alert the courier can send to the call center. The id is sent back as the notification type
 * id, the description as the notification text.
 */
public class CallCenterAlertMessage {

    private int id;
    private String description;

    public CallCenterAlertMessage() {
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
