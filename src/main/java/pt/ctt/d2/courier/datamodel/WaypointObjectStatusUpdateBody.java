/*
 * Data holder for a waypoint object status update: two Signature photos and a version number. Gson
 * names map the photo fields to snake_case JSON keys, while version keeps its field name. The
 * no-argument constructor plus setters allow step-wise filling or use by Gson. The full
 * constructor is the one the parcel reader uses to rebuild an instance.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class WaypointObjectStatusUpdateBody {
    @SerializedName("object_photo")
    private Signature objectPhoto;
    @SerializedName("transport_authorization_photo")
    private Signature transportAuthorizationPhoto;
    private int version;

    public WaypointObjectStatusUpdateBody() {
    }

    public Signature getObjectPhoto() {
        return objectPhoto;
    }

    public Signature getTransportAuthorizationPhoto() {
        return transportAuthorizationPhoto;
    }

    public int getVersion() {
        return version;
    }

    public void setObjectPhoto(Signature objectPhoto) {
        this.objectPhoto = objectPhoto;
    }

    public void setTransportAuthorizationPhoto(Signature transportAuthorizationPhoto) {
        this.transportAuthorizationPhoto = transportAuthorizationPhoto;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public WaypointObjectStatusUpdateBody(Signature objectPhoto, Signature transportAuthorizationPhoto, int version) {
        this.objectPhoto = objectPhoto;
        this.transportAuthorizationPhoto = transportAuthorizationPhoto;
        this.version = version;
    }
}
