/*
 * Fetches the app configuration with a blocking request made without authentication. It returns
 * the body on success, and null after passing a failed response to setErrorFromResponse.
 */
package pt.ctt.d2.courier.tasks2;

import android.content.Context;

import pt.ctt.d2.courier.datamodel.AppConfiguration;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.api.ApiClient;

import retrofit2.Response;

public class ConfigurationTask extends ApiTask<AppConfiguration>
{
	public ConfigurationTask(final Context context)
	{
		super( context );
	}

	@Override
	protected AppConfiguration run() throws Exception
	{
		ApiClient api = ApiClient.create( appContext );
		api.setAuthEnabled( false );
		// execute blocks the calling thread until the response arrives.
		Response<AppConfiguration> response = api.getApi().getAppConfiguration().execute();
		if ( !response.isSuccessful() )
		{
			setErrorFromResponse( response );
			return null;
		}
		return response.body();
	}
}
