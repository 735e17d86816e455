/*
 * Pairs an address component name with its value in a mutable holder that can be copied and sent
 * through an Android Parcel. The parcel constructor and writeToParcel must agree on field order,
 * and CREATOR is how Android rebuilds instances from a parcel.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressComponent implements Parcelable, Cloneable {

    private String component;
    private String value;

    public AddressComponent() {
    }

    public String getComponent() {
        return component;
    }

    public String getValue() {
        return value;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // For component "city" and value "Lisbon" this gives "component=city, value=Lisbon"; a
        // null field prints as "null".
        return "component=" + component + ", value=" + value;
    }

    public AddressComponent(String component, String value) {
        this.component = component;
        this.value = value;
    }

    @Override
    public AddressComponent clone() {
        // Builds a new object instead of calling super.clone, so no CloneNotSupportedException can
        // arise; the two String references are shared, and Strings cannot change.
        return new AddressComponent(component, value);
    }

    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        @Override public AddressComponent createFromParcel(Parcel source) {
            return new AddressComponent(source);
        }

        @Override public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Reads component and then value, the same order writeToParcel writes them; if either side
     * were reordered, the two strings would swap places.
     */
    public AddressComponent(Parcel source) {
        component = source.readString();
        value = source.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(component);
        dest.writeString(value);
    }
}
