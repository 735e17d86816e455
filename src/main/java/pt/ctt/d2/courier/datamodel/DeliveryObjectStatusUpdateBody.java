/*
 * Carries an object's reference, transport authorization, type id and version as a Gson-mapped
 * body. It uses the same object_reference, transport_auth and object_type_id keys as
 * DeliveryObject.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class DeliveryObjectStatusUpdateBody {

    @SerializedName("object_reference")
    private String objectReference;

    @SerializedName("transport_auth")
    private String transportAuth;

    @SerializedName("object_type_id")
    private int objectTypeId;

    private int version;

    public DeliveryObjectStatusUpdateBody(){}

    public DeliveryObjectStatusUpdateBody(String objectReference, String transportAuth, int objectTypeId, int version){
        this.objectReference = objectReference;
        this.transportAuth = transportAuth;
        this.objectTypeId = objectTypeId;
        this.version = version;
    }

    public String getObjectReference() { return objectReference; }
    public int getObjectTypeId() { return objectTypeId; }
    public String getTransportAuth() { return transportAuth; }
    public int getVersion() { return version; }

    public void setObjectReference(String objectReference) { this.objectReference = objectReference; }
    public void setObjectTypeId(int objectTypeId) { this.objectTypeId = objectTypeId; }
    public void setTransportAuth(String transportAuth) { this.transportAuth = transportAuth; }
    public void setVersion(int version) { this.version = version; }
}
