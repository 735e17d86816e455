/*
 * Gson model for the app configuration payload, whose only content is the position_update object.
 * AppConfiguration$$Parcelable rebuilds it through the one-argument constructor.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class AppConfiguration {

    @SerializedName("position_update")
    private AppConfigurationPositionUpdate positionUpdate;

    public AppConfiguration() {
    }

    public AppConfiguration(AppConfigurationPositionUpdate positionUpdate) {
        this.positionUpdate = positionUpdate;
    }

    public AppConfigurationPositionUpdate getPositionUpdate() {
        return positionUpdate;
    }

    public void setPositionUpdate(AppConfigurationPositionUpdate positionUpdate) {
        this.positionUpdate = positionUpdate;
    }
}
