/*
 * Builds the JSON for a delivery update by hand with org.json instead of annotations. The
 * two-argument constructor sets only status and version and leaves the other ids at 0; the
 * five-argument one sets all of them. toJSON writes all five values, and toShortJSON writes only
 * status and version. Both writers return an empty string instead of throwing when JSONObject
 * reports an error.
 */
package pt.ctt.d2.courier.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryUpdateBody {

    private int deliveryStatusId;
    private int paymentMethodId;
    private int deliveryTypeId;
    private int deliveryTransportTypeId;
    private int version;

    /**
     * Private, so instances come only from the two public constructors.
     */
    private DeliveryUpdateBody() {   }

    public DeliveryUpdateBody(int deliveryStatusId, int version) {
        this.deliveryStatusId = deliveryStatusId;
        this.version = version;
    }

    public DeliveryUpdateBody(int deliveryStatusId, int paymentMethodId, int deliveryTypeId, int deliveryTransportTypeId, int version) {
        this.deliveryStatusId = deliveryStatusId;
        this.paymentMethodId = paymentMethodId;
        this.deliveryTypeId = deliveryTypeId;
        this.deliveryTransportTypeId = deliveryTransportTypeId;
        this.version = version;
    }

    public int getDeliveryStatusId() {
        return deliveryStatusId;
    }

    public int getDeliveryTransportTypeId() {
        return deliveryTransportTypeId;
    }

    public int getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public int getVersion() {
        return version;
    }

    public void setDeliveryStatusId(int deliveryStatusId) {
        this.deliveryStatusId = deliveryStatusId;
    }

    public void setDeliveryTransportTypeId(int deliveryTransportTypeId) {
        this.deliveryTransportTypeId = deliveryTransportTypeId;
    }

    public void setDeliveryTypeId(int deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Writes every field whatever its value, so a body built with the two-argument constructor
     * sends payment_method_id, delivery_type_id and delivery_transport_type_id as 0. toShortJSON
     * leaves those keys out.
     */
    public String toJSON() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("delivery_status_id", getDeliveryStatusId());
            obj.put("payment_method_id", getPaymentMethodId());
            obj.put("delivery_type_id", getDeliveryTypeId());
            obj.put("delivery_transport_type_id", getDeliveryTransportTypeId());
            obj.put("version", getVersion());

            return obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For example, new DeliveryUpdateBody(6, 3).toShortJSON() yields an object holding only
     * delivery_status_id 6 and version 3.
     */
    public String toShortJSON() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("delivery_status_id", getDeliveryStatusId());
            obj.put("version", getVersion());

            return obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
