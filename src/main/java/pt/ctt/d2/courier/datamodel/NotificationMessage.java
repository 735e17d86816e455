/*
 * Holds a notification's message text and a flag saying whether to show it, mapped to the JSON
 * keys message and show.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class NotificationMessage {
    @SerializedName("message")
    private String message;
    /**
     * A boxed Boolean, so it is null when the JSON has no show key; unboxing getShow() into a
     * boolean would then throw.
     */
    @SerializedName("show")
    private Boolean show;

    public NotificationMessage() {
    }

    public String getMessage() {
        return message;
    }

    public Boolean getShow() {
        return show;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public NotificationMessage(String message, Boolean show) {
        this.message = message;
        this.show = show;
    }
}
