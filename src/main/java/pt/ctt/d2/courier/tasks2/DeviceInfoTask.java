/*
 * Posts the device configuration for a given user id as JSON in a blocking authenticated request.
 * It returns true on a successful status, and false after passing the failed response to
 * setErrorFromResponse.
 */
package pt.ctt.d2.courier.tasks2;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.datamodel.CourierUserDeviceInfo;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.preferences.GsonProvider;

import retrofit2.Response;

public class DeviceInfoTask extends ApiTask<Boolean>
{
	private int userId;
	private CourierUserDeviceInfo deviceInfo;

	public DeviceInfoTask(Context context, int userId, CourierUserDeviceInfo deviceInfo)
	{
		super( context );
		this.userId = userId;
		this.deviceInfo = deviceInfo;
	}

	@Override
	protected Boolean run() throws Exception
	{
		String json = GsonProvider.getGson().toJson( deviceInfo, CourierUserDeviceInfo.class );
		RequestBody body = RequestBody.create( MediaType.parse( "application/json" ), json );

		ApiClient api = ApiClient.create( appContext );
		api.setAuthEnabled( true );
		// userId goes to the API call separately from the JSON body, which holds only deviceInfo.
		Response<Void> response = api.getApi().postCourierConfigurations( userId, body ).execute();
		if ( !response.isSuccessful() )
		{
			setErrorFromResponse( response );
			return false;
		}
		return true;
	}
}
