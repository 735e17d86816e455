/*
 * Pairs a start street name with an end street name, read from street_start and street_end.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class StreetsStartEnd {

    @SerializedName("street_end")
    private String streetEnd;
    @SerializedName("street_start")
    private String streetStart;

    public StreetsStartEnd() {
    }

    public String getStreetEnd() {
        return streetEnd;
    }

    public String getStreetStart() {
        return streetStart;
    }

    public void setStreetEnd(String streetEnd) {
        this.streetEnd = streetEnd;
    }

    public void setStreetStart(String streetStart) {
        this.streetStart = streetStart;
    }

    /**
     * Takes start before end, the reverse of the order the fields are declared in.
     */
    public StreetsStartEnd(String streetStart, String streetEnd) {
        this.streetStart = streetStart;
        this.streetEnd = streetEnd;
    }
}
