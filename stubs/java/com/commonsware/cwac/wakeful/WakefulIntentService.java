// Stand-in for com.commonsware.cwac.wakeful.WakefulIntentService (CWAC WakefulIntentService, not
// served on Maven Central).
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that holds a partial wake lock while each intent's work runs, so the device
 * does not sleep in the middle of it.
 */
public abstract class WakefulIntentService extends IntentService
{
    public WakefulIntentService(String name)
    {
        super(name);
    }

    /**
     * Does the work for one intent, on the service's worker thread, with the wake lock held.
     */
    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected void onHandleIntent(Intent intent)
    {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName() + ":work");
        wakeLock.acquire();
        try
        {
            doWakefulWork(intent);
        }
        finally
        {
            wakeLock.release();
        }
    }
}
