/*
 * Fetches the list of rejection motives in a blocking authenticated request. It returns the body
 * on success, and null after passing a failed response to setErrorFromResponse.
 */
package pt.ctt.d2.courier.tasks2;

import android.content.Context;

import java.util.List;

import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.api.ApiClient;

import retrofit2.Response;

public class RejectionMotivesTask extends ApiTask<List<RejectionMotive>>
{
	public RejectionMotivesTask(Context context)
	{
		super( context );
	}

	@Override
	protected List<RejectionMotive> run() throws Exception
	{
		ApiClient api = ApiClient.create( appContext );
		api.setAuthEnabled( true );
		Response<List<RejectionMotive>> response = api.getApi().getRejectionMotives().execute();
		if ( !response.isSuccessful() )
		{
			setErrorFromResponse( response );
			// null marks failure, which callers can tell apart from an empty list returned on
			// success.
			return null;
		}
		return response.body();
	}
}
