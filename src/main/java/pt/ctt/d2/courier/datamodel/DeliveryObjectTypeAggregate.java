/*
 * Holds a type id with a quantity and a weight as a Gson-mapped bean. The id travels under the key
 * id_type, not the object_type_id used by DeliveryObject, while quantity and weight keep their
 * field names.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class DeliveryObjectTypeAggregate {

    @SerializedName("id_type")
    private int typeId;
    private int quantity;
    private double weight;

    public DeliveryObjectTypeAggregate() {}

    public DeliveryObjectTypeAggregate(int typeId, int quantity, double weight) {
        this.typeId = typeId;
        this.quantity = quantity;
        this.weight = weight;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getTypeId() {
        return typeId;
    }

    public double getWeight() {
        return weight;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
