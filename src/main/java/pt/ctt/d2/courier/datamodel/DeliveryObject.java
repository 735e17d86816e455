/*
 * Holds one delivery object's data as a plain bean that Gson maps to and from JSON. Keys come from
 * @SerializedName, while description and validated use their field names under Gson's default
 * naming. The full constructor fills every field except validated, which stays false until
 * setValidated is called. Getters and setters read and write the fields directly, with no checks.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class DeliveryObject {

    @SerializedName("object_id")
    private int objectId;

    @SerializedName("object_reference")
    private String objectReference;

    @SerializedName("transport_auth")
    private String transportAuth;

    @SerializedName("object_type_id")
    private int objectTypeId;

    private String description;

    /**
     * Boxed, unlike the other numbers, so it stays null when the JSON has no object_price or holds
     * a null there. A caller that unboxes getObjectPrice() into a double then gets a
     * NullPointerException.
     */
    @SerializedName("object_price")
    private Double objectPrice;

    @SerializedName("object_quantity")
    private int objectQuantity;

    @SerializedName("object_weight")
    private double objectWeight;

    /**
     * Not annotated and not set by the constructor, so it is false after construction and is
     * filled from JSON only when a validated key is present.
     */
    private boolean validated;

    /**
     * Gives Gson a no-arg constructor to create the instance with before it sets fields from JSON.
     */
    public DeliveryObject() { }

    public DeliveryObject(int objectId, String objectReference, String transportAuth, int objectTypeId, String description, Double objectPrice, int objectQuantity, double objectWeight) {
        this.objectId = objectId;
        this.objectReference = objectReference;
        this.transportAuth = transportAuth;
        this.objectTypeId = objectTypeId;
        this.description = description;
        this.objectPrice = objectPrice;
        this.objectQuantity = objectQuantity;
        this.objectWeight = objectWeight;
    }

    public String getDescription() {
        return description;
    }

    public int getObjectId() {
        return objectId;
    }

    public Double getObjectPrice() {
        return objectPrice;
    }

    public int getObjectQuantity() {
        return objectQuantity;
    }

    public String getObjectReference() {
        return objectReference;
    }

    public int getObjectTypeId() {
        return objectTypeId;
    }

    public double getObjectWeight() {
        return objectWeight;
    }

    public String getTransportAuth() {
        return transportAuth;
    }

    public boolean getValidated() {
        return validated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setObjectPrice(Double objectPrice) {
        this.objectPrice = objectPrice;
    }

    public void setObjectQuantity(int objectQuantity) {
        this.objectQuantity = objectQuantity;
    }

    public void setObjectReference(String objectReference) {
        this.objectReference = objectReference;
    }

    public void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public void setObjectWeight(double objectWeight) {
        this.objectWeight = objectWeight;
    }

    public void setTransportAuth(String transportAuth) {
        this.transportAuth = transportAuth;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

}
