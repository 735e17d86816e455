/*
 * Declares the courier REST endpoints as a Retrofit interface that ApiClient turns into a proxy
 * for either the main or the Spring Boot base URL, so any method can be sent to either host, with
 * its relative path resolved under that base URL. Every method returns a Call that the caller
 * executes. Request bodies are okhttp3 RequestBody values the caller has already built, sent as
 * they are, while Gson parses the responses into the datamodel types. Methods returning Call<Void>
 * discard the response body.
 */
package pt.ctt.d2.courier.api;

import java.util.List;

import pt.ctt.d2.courier.datamodel.ActiveDeliveries;
import pt.ctt.d2.courier.datamodel.AppConfiguration;
import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;
import pt.ctt.d2.courier.datamodel.ContactCenterContactBody;
import pt.ctt.d2.courier.datamodel.CourierPhoneMinConfig;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryDocument;
import pt.ctt.d2.courier.datamodel.DeliveryEta;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.datamodel.Version;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CourierApi {

    /**
     * userId is put into the path segment, which Retrofit URL-encodes.
     */
    @GET("users/{userId}")
    Call<User> getUser(
            @Path("userId") int userId
    );

    /**
     * Partial update whose content type and JSON come entirely from the caller's RequestBody; the
     * reply is parsed as a Version.
     */
    @PATCH("users/{userId}")
    Call<Version> updateUser(
            @Path("userId") int userId,
            @Body okhttp3.RequestBody user
    );

    /**
     * Both registration ids travel as path segments and are URL-encoded, so a slash inside an id
     * does not split the path; version goes in the query string.
     */
    @PATCH("users/{userId}/old-registration-id/{old-registration-id}/new-registration-id/{new-registration-id}")
    Call<Version> updateRegistrationId(
            @Path("userId") int userId,
            @Path("old-registration-id") String oldId,
            @Path("new-registration-id") String newId,
            @Query("version") long version
    );

    @GET("session/couriers/courierPhoneMinConfig")
    Call<CourierPhoneMinConfig> getCourierPhoneMinConfig();

    @GET("users/{userId}/photo")
    Call<Signature> getUserPhoto(
            @Path("userId") int userId
    );

    /**
     * status is sent as an integer query value; the reply holds summaries, and getDelivery fetches
     * the full record.
     */
    @GET("deliveries")
    Call<List<DeliveryWithSummary>> getDeliveries(
            @Query("status") int status
    );

    @GET("deliveries/{deliveryId}")
    Call<Delivery> getDelivery(
            @Path("deliveryId") int deliveryId
    );

    @GET("deliveries/{deliveryId}/eta")
    Call<DeliveryEta> getDeliveryEta(
            @Path("deliveryId") int deliveryId
    );

    /**
     * asPDF is a boxed Boolean, so passing null leaves it out of the URL, because Retrofit skips
     * query parameters whose value is null; the same holds for documentTemplate.
     */
    @GET("deliveries/{deliveryId}/objects/{objectId}/documents")
    Call<DeliveryDocument> getDeliveryDocument(
            @Path("deliveryId") int deliveryId,
            @Path("objectId") int objectId,
            @Query("documentTemplate") String documentTemplate,
            @Query("asPDF") Boolean asPDF
    );

    @GET("users/{userId}/transport-types")
    Call<List<UserTransportType>> getUserTransportTypes(
        @Path("userId") int userId
    );

    @PATCH("deliveries/{deliveryId}")
    Call<Void> updateDelivery(
            @Path("deliveryId") int deliveryId,
            @Body okhttp3.RequestBody delivery
    );

    @PATCH("deliveries/{deliveryId}/waypoints/{waypointId}")
    Call<Void> updateWaypoint(
            @Path("deliveryId") int deliveryId,
            @Path("waypointId") int waypointId,
            @Body okhttp3.RequestBody waypoint
    );

    /**
     * Needs the delivery, waypoint and object ids together, unlike updateDeliveryObjectData, which
     * addresses the object without its waypoint.
     */
    @PATCH("deliveries/{deliveryId}/waypoints/{waypointId}/objects/{objectId}")
    Call<Void> updateDeliveryObject(
            @Path("deliveryId") int deliveryId,
            @Path("waypointId") int waypointId,
            @Path("objectId") int objectId,
            @Body okhttp3.RequestBody object
    );

    /**
     * Same path as updateDeliveryObject plus an action segment, with the same kind of raw body.
     */
    @PATCH("deliveries/{deliveryId}/waypoints/{waypointId}/objects/{objectId}/action")
    Call<Void> updateDeliveryObjectAction(
            @Path("deliveryId") int deliveryId,
            @Path("waypointId") int waypointId,
            @Path("objectId") int objectId,
            @Body okhttp3.RequestBody object
    );

    @PATCH("deliveries/{deliveryId}/objects/{objectId}")
    Call<Void> updateDeliveryObjectData(
            @Path("deliveryId") int deliveryId,
            @Path("objectId") int objectId,
            @Body okhttp3.RequestBody object
    );

    @PATCH("deliveries/{deliveryId}/rating")
    Call<Version> updateDeliveryRating(
            @Path("deliveryId") int deliveryId,
            @Body okhttp3.RequestBody deliveryRating
    );

    /**
     * Built through ApiClient with auth on, this call's client still carries the
     * TokenAuthenticator.
     */
    @POST("auth/courier/signin")
    Call<Token> signIn(@Body okhttp3.RequestBody tokenRequest);

     @PUT("users/{userId}/password")
    Call<Void> updatePassword(
            @Path("userId") int userId,
            @Body okhttp3.RequestBody passwords
    );

    @GET("config/apps/courier")
    Call<AppConfiguration> getAppConfiguration();

    @POST("users/new-password")
    Call<Void> postNewPassword(@Body okhttp3.RequestBody userNewPassword);

    @POST("session/couriers/configurations/{userId}")
    Call<Void> postCourierConfigurations(
            @Path("userId") int userId,
            @Body okhttp3.RequestBody courierUserDeviceInfo
    );

    /**
     * The PUT carries the courier locations and returns the active deliveries in the same round
     * trip; the DELETE on the same path takes no body.
     */
    @PUT("session/couriers/available")
    Call<ActiveDeliveries> setCourierAvailable(
            @Body okhttp3.RequestBody courierLocations
    );

    @DELETE("session/couriers/available")
    Call<Void> deleteCourierAvailable();

    @PATCH("session")
    Call<Void> updateSession(@Body okhttp3.RequestBody session);

    /**
     * Ends the session without a body; it shares its path with updateSession.
     */
    @DELETE("session")
    Call<Void> deleteSession();

    @POST("session/notification")
    Call<Void> postSessionNotification(@Body okhttp3.RequestBody notification);

    @GET("config/rejection-motives")
    Call<List<RejectionMotive>> getRejectionMotives();

    @GET("session/notification-types")
    Call<List<CallCenterAlertMessage>> getNotificationTypes();

    @GET("session/help/couriers")
    Call<ContactCenterContactBody> getHelpContact();

    /**
     * Uses PUT, so the caller's entry body is sent in full to the delivery's candidate path.
     */
    @PUT("deliveries/{deliveryId}/candidate")
    Call<Void> putDeliveryCandidate(
            @Path("deliveryId") int deliveryId,
            @Body okhttp3.RequestBody entry
    );
}
