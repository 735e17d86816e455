/*
 * Sends a call-center alert about the current delivery and a waypoint to the session notification
 * endpoint asynchronously, then reports success or an ErrorMessages value to the callback. The
 * request body is assembled once in the constructor from the message, position, waypoint and the
 * delivery currently selected in DeliveryManager. send serializes it and enqueues the call with
 * this object as the Retrofit callback.
 */
package pt.ctt.d2.courier.tasks2;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;
import pt.ctt.d2.courier.datamodel.Location;
import pt.ctt.d2.courier.datamodel.NotificationObjectBody;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;
import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.GsonProvider;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationTask extends ApiCallback<Void>
{
	public interface NotificationCallback extends ErrorListener
	{
		void onSuccess();
	}

	private NotificationCallback callback;
	private NotificationObjectBody notificationBody;

	public NotificationTask(final Context context, final CallCenterAlertMessage message, final Location position, final Waypoint waypoint, final NotificationCallback callback)
	{
		super( context, callback );
		this.callback = callback;

		notificationBody = new NotificationObjectBody();
		// Read at construction, so a delivery must already be selected, and a selection changed
		// before send does not alter the request.
		notificationBody.setDeliveryId(DeliveryManager.getInstance().getSelectedDelivery().getDeliveryId());
		notificationBody.setWaypointId(waypoint.getWaypointId());
		// The message supplies both the notification type id and its text.
		notificationBody.setNotificationTypeId(message.getId());
		notificationBody.setNotificationMessage(message.getDescription());
		notificationBody.setPosition(position);

	}

	public void send(Object filter)
	{
		String json = GsonProvider.getGson().toJson( notificationBody, NotificationObjectBody.class );
		RequestBody body = RequestBody.create( MediaType.parse( "application/json" ), json );

		ApiClient api = ApiClient.create( appContext );
		api.setAuthEnabled( true );
		// Returns at once; the outcome arrives in onResponse.
		api.getApi().postSessionNotification( body ).enqueue( this );
	}

	@Override
	public void onResponse(final Call<Void> call, final Response<Void> response)
	{
		// Only the HTTP status decides the outcome, since the response type is Void; a null
		// callback drops either outcome.
		if(response.isSuccessful())
		{
			if(callback!=null)
				callback.onSuccess();
		}
		else
		{
			if(callback!=null)
				callback.onError(ErrorMessages.fromResponse(response));
		}
	}
}
