/*
 * Turns location-provider change broadcasts into a GPS on/off callback. A shared flag in AppConfig
 * drops repeats that arrive within 500 ms of the last accepted one. The first accepted broadcast
 * sets the flag, schedules its reset, and then reads the current GPS provider state for the
 * listener.
 */
package pt.ctt.d2.courier.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;

import pt.ctt.d2.courier.utils.AppConfig;

public class ProviderChangeReceiver extends BroadcastReceiver
{

    public interface ProviderListener
    {
        void onGpsStateChanged(boolean gpsEnabled);
    }


    private ProviderListener listener;

    public ProviderChangeReceiver(final ProviderListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
        {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // AppConfig.providerChangeDebounce is shared, so anything else that sets
            // it true also suppresses these callbacks until it is cleared.
            if(!AppConfig.providerChangeDebounce)
            {
                // Ignore further provider change broadcasts for the next 500 ms
                AppConfig.providerChangeDebounce = true;
                // The Handler binds to the looper of the thread running onReceive, so the reset
                // runs on that thread after the delay.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppConfig.providerChangeDebounce = false;
                    }
                }, 500);
                // The state is read at the moment of the accepted broadcast; a change landing
                // inside the 500 ms window is reported only when a later broadcast gets through.
                final boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (listener != null)
                {
                    listener.onGpsStateChanged(gpsEnabled);
                }
            }
        }
    }
}
