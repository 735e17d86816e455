/*
 * Sends a blocking, authenticated update of one object in a delivery. run serialises the status
 * body to JSON and submits it on the calling thread. It returns null in every case, so callers
 * learn the outcome only from hasError and getError.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.DeliveryObjectStatusUpdateBody;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class DeliveryObjectStatusUpdateTask extends ApiTask<Void> {
    
    private int deliveryId;
    private int objectId;
    private DeliveryObjectStatusUpdateBody statusBody;

    public DeliveryObjectStatusUpdateTask(final Context context, final int deliveryId, final int objectId,
                                          DeliveryObjectStatusUpdateBody statusBody) {
        super(context);
        
        this.deliveryId = deliveryId;
        this.objectId = objectId;
        this.statusBody = statusBody;
    }

    @Override
    public Void run() throws Exception {
     
        // A new Gson with serializeNulls is built here instead of the shared one. It writes null
        // fields as explicit JSON null rather than leaving them out, which is what Gson does by
        // default.
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.serializeNulls();
     
        String jsonBody = gsonBuilder.create().toJson(this.statusBody, DeliveryObjectStatusUpdateBody.class);
        
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);
        
        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<Void> response = client.getApi().updateDeliveryObjectData(this.deliveryId, this.objectId, body).execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
        }
        
        return null;
    }
}
