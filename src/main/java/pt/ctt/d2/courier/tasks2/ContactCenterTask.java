/*
 * Requests the help contact asynchronously with authentication. On success, the call-center
 * contact string from the response goes to the callback; on failure, an ErrorMessages value built
 * from the response goes to the callback's onError.
 */
package pt.ctt.d2.courier.tasks2;

import android.content.Context;

import pt.ctt.d2.courier.datamodel.ContactCenterContactBody;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;
import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;

import retrofit2.Call;
import retrofit2.Response;

public class ContactCenterTask extends ApiCallback<ContactCenterContactBody>
{
    public interface ContactCenterCallback extends ErrorListener
    {
        void onContactCenterReceived(String contactCenter);
    }

    /**
     * The same object as the listener given to the base class, kept here with its narrower type to
     * reach onContactCenterReceived.
     */
    private ContactCenterCallback callback;

    public ContactCenterTask(final Context context, final ContactCenterCallback callback)
    {
        super( context, callback );
        this.callback = callback;
    }

    public void send(Object filter)
    {
        ApiClient api = ApiClient.create( appContext );
        api.setAuthEnabled( true );
        // enqueue returns at once, and the result arrives later through onResponse on this object.
        api.getApi().getHelpContact().enqueue( this );
    }

    @Override
    public void onResponse(final Call<ContactCenterContactBody> call, final Response<ContactCenterContactBody> response)
    {
        // Success is judged by the HTTP status alone; a null callback drops either outcome.
        if ( response.isSuccessful() )
        {
            if(callback!=null)
                callback.onContactCenterReceived(response.body().getCallCenterContact());
        }
        else
        {
            if(callback!=null)
                callback.onError(ErrorMessages.fromResponse(response));
        }
    }
}
