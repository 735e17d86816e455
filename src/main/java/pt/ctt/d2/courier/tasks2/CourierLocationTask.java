/*
 * Sends the courier's last location together with push info to the session endpoint in a blocking
 * authenticated request. It returns true on a successful status, and false after passing the
 * failed response to setErrorFromResponse.
 */
package pt.ctt.d2.courier.tasks2;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.datamodel.CourierLocationInfo;
import pt.ctt.d2.courier.datamodel.Location;
import pt.ctt.d2.courier.datamodel.PushInfo;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.preferences.GsonProvider;

import retrofit2.Response;

public class CourierLocationTask extends ApiTask<Boolean>
{
	private CourierLocationInfo courierLocation;

	public CourierLocationTask(Context context, Location lastLocation, PushInfo pushInfo )
	{
		super( context );
		// Built at construction, and serialized in run with the Gson instance from GsonProvider.
		this.courierLocation = new CourierLocationInfo( pushInfo, lastLocation );
	}

	@Override
	protected Boolean run() throws Exception
	{
		String json = GsonProvider.getGson().toJson( courierLocation, CourierLocationInfo.class );
		RequestBody body = RequestBody.create( MediaType.parse( "application/json" ), json );

		ApiClient api = ApiClient.create( appContext );
		api.setAuthEnabled( true );
		// execute blocks the calling thread; only the status is checked, since the response type
		// is Void.
		Response<Void> response = api.getApi().updateSession( body ).execute();
		if ( !response.isSuccessful() )
		{
			setErrorFromResponse( response );
			return false;
		}
		return true;
	}
}
