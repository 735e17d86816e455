/*
 * Reports whether the device can resolve a host name each time a connectivity-change broadcast
 * arrives. onReceive waits on the main looper, then starts a background thread that calls
 * hasInternetAccess. That method blocks until a single DNS lookup on an executor completes, and
 * the boolean is then posted back to the main thread for the listener given at construction. No
 * state is kept between broadcasts, so several quick broadcasts each start their own delayed probe
 * and each produce a callback.
 */
package pt.ctt.d2.courier.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConnectivityReceiver extends BroadcastReceiver
{

    public interface ConnectivityListener
    {
        /**
         * Receives the outcome of the host-name probe, on the main thread.
         */
        void onConnectivityResult(final boolean connected);
    }


    /**
     * Receives the probe result; when it is null, results are only logged.
     */
    private ConnectivityListener listener;

    public ConnectivityReceiver(final ConnectivityListener listener)
    {
        this.listener = listener;
    }

    /**
     * Runs the lookup on a worker thread but blocks the caller until it finishes, so it is called
     * off the main thread. Any lookup failure, interruption or execution error yields false.
     */
    private boolean hasInternetAccess()
    {
        ExecutorService executor = Executors.newFixedThreadPool(3);
        Future<Boolean> futureTask = executor.submit(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                try
                {
                    // An InetAddress never equals a String, so any successful resolution returns
                    // true; a resolution failure throws and lands in the catch below as false.
                    return !InetAddress.getByName("google.com").equals("");
                }
                catch (Exception e)
                {
                    return false;
                }
            }
        });
        // The pool's thread ends once the lookup has run.
        executor.shutdown();
        boolean result = false;
        try
        {
            // Blocks this worker thread until the lookup completes; there is no timeout, so the
            // wait lasts as long as the resolver takes.
            result = futureTask.get();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    private void logMessage(String msg)
    {
        // Logs at error level under a fixed tag; the empty-string prefix turns a null message into
        // the text "null".
        Log.e("NetworkChangeReceiver", "" + msg);
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            // The probe starts 3000 ms after the broadcast on its own thread, and the listener is
            // always called on the main thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the plain thread because hasInternetAccess blocks until the
                            // lookup ends.
                            final boolean connected = hasInternetAccess();
                            logMessage(connected + "");

                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (listener != null)
                                    {
                                        listener.onConnectivityResult(connected);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }, 3000);
        }
    }
}
