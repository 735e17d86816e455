/*
 * Brings the app's launch activity to the front on every broadcast it receives. Before that, it
 * reads the GPS provider state into a field when the action is a provider change or boot
 * completion.
 */
package pt.ctt.d2.courier.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class StartServiceReceiver extends BroadcastReceiver
{

	boolean gpsEnabled;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {

			final LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		}

		if (intent.getAction().matches(Intent.ACTION_BOOT_COMPLETED)) {
			final LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
			manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		}

		// This block runs for every received intent, whatever its action; any exception from
		// looking up or starting the launch intent is caught and dropped.
		try {
				Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				context.startActivity(i);
		} catch (Exception ex) {
			ex.getMessage();
		}


	}
}
