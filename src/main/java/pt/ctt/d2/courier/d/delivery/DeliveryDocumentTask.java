/*
 * Requests one delivery document through the Spring Boot API with auth and the client cache
 * enabled, then reports the document or a mapped ErrorType to the listener asynchronously. The
 * identifiers and flag are fixed at construction, so each execute repeats the same request.
 * Transport failures go through the inherited onFailure.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.DeliveryDocument;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches one document of an object by documentCode, and passes withContent through to the
 * request.
 */
public class DeliveryDocumentTask extends ApiCallback<DeliveryDocument> {

    private int deliveryId;
    private int objectId;
    private String documentCode;
    /**
     * Never null after construction, because a null argument is replaced with true.
     */
    private Boolean withContent;

    private final DeliveryDocumentListener listener;

    public DeliveryDocumentTask(final Context context, int deliveryId, int objectId,
                                String documentCode, Boolean withContent, DeliveryDocumentListener listener) {
        super(context, listener);
        this.listener = listener;

        this.deliveryId = deliveryId;
        this.objectId = objectId;
        this.documentCode = documentCode;
        // For example, passing null sends withContent as true, while Boolean.FALSE sends false.
        this.withContent = (withContent != null) ? withContent.booleanValue() : true;
    }

    public void execute(Object params) {

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // Among the tasks shown, this is the only one that enables the client cache.
        client.enableCache();
        client.getSpringBootApi().getDeliveryDocument(deliveryId, objectId, documentCode, withContent).enqueue(this);
    }

    @Override
    public void onResponse(final Call<DeliveryDocument> call, final Response<DeliveryDocument> response) {

        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onDocument(response.body());
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

    public interface DeliveryDocumentListener extends ErrorListener {
        void onDocument(DeliveryDocument document);
    }
}
