/*
 * Pairs a delivery id with an eta_date long value for Gson. Both are primitives, so a missing JSON
 * key leaves 0, and the class does no conversion of the date value.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class DeliveryEta
{
    @SerializedName("delivery_id") private int deliveryId;
    @SerializedName("eta_date") private long etaDate;

    public DeliveryEta()
    {

    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public long getEtaDate() {
        return etaDate;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setEtaDate(long etaDate) {
        this.etaDate = etaDate;
    }

    public DeliveryEta(int deliveryId, long etaDate)
    {
        this.deliveryId = deliveryId;
        this.etaDate = etaDate;
    }
}
