/*
 * Carries the client and courier ratings with their notes, plus a version, as a Gson-mapped body;
 * the single constructor supplies all five values.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class DeliveryRatingUpdateBody {

    /**
     * A boxed Integer, so a rating can be left unset as null. With Gson's default settings a null
     * field is left out of the JSON rather than sent as 0, which a plain int could not express.
     */
    @SerializedName("rating_client")
    private Integer ratingClient;

    @SerializedName("rating_notes_client")
    private String ratingNotesClient;

    @SerializedName("rating_courier")
    private Integer ratingCourier;

    @SerializedName("rating_notes_courier")
    private String ratingNotesCourier;

    /**
     * Unlike the ratings, this is a primitive, so it is always written under the key version, as 0
     * if never set.
     */
    private int version;

    public DeliveryRatingUpdateBody(Integer ratingClient, String ratingNotesClient, Integer ratingCourier, String ratingNotesCourier, int version) {
        this.ratingClient = ratingClient;
        this.ratingNotesClient = ratingNotesClient;
        this.ratingCourier = ratingCourier;
        this.ratingNotesCourier = ratingNotesCourier;
        this.version = version;
    }

    public Integer getRatingClient() {
        return ratingClient;
    }

    public Integer getRatingCourier() {
        return ratingCourier;
    }

    public String getRatingNotesClient() {
        return ratingNotesClient;
    }

    public String getRatingNotesCourier() {
        return ratingNotesCourier;
    }

    public int getVersion() {
        return version;
    }

    public void setRatingClient(Integer ratingClient) {
        this.ratingClient = ratingClient;
    }

    public void setRatingCourier(Integer ratingCourier) {
        this.ratingCourier = ratingCourier;
    }

    public void setRatingNotesClient(String ratingNotesClient) {
        this.ratingNotesClient = ratingNotesClient;
    }

    public void setRatingNotesCourier(String ratingNotesCourier) {
        this.ratingNotesCourier = ratingNotesCourier;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
