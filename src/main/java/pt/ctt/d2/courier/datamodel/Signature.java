/*
 * Holds a name, a MIME type and base64-encoded data, with base64Data mapped to base64_data and the
 * other two fields read by their own names.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class Signature {

    private String name;
    private String mimetype;
    @SerializedName("base64_data")
    private String base64Data;

    /**
     * Arguments go name, mimetype, base64Data, the order Signature$$Parcelable.read uses.
     */
    public Signature(String name, String mimetype, String base64Data) {
        this.name = name;
        this.mimetype = mimetype;
        this.base64Data = base64Data;
    }

    public String getBase64Data() {
        return base64Data;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getName() {
        return name;
    }

    public void setBase64Data(String base64Data) {
        this.base64Data = base64Data;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gson can still reach this protected constructor by reflection, and subclasses can too, while
     * other code must supply all three values.
     */
    protected Signature() {
    }
}
