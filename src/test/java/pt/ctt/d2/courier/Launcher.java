/*
 * Starts the stub server and launches the activity that the package manager names as the app's
 * launch entry under Robolectric. It then prints every visible text view in that activity's window
 * as one flat list. The server is stopped in the finally block even when the launch throws.
 */
package pt.ctt.d2.courier;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The README's start command: starts the stub server, then the app under Robolectric from its
 * manifest's launcher activity, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void start() throws Exception
    {
        StubServer server = new StubServer().start();
        try
        {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("pt.ctt.d2.courier");
            // setup() takes the activity through create, start and resume, so the printed tree is
            // the screen as it first appears.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped along with all its
     * children. The indent is passed on unchanged, so nesting does not show in the output.
     */
    private static void print(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            // For a disabled Button labelled OK with no hint, this prints '  Button "OK"
            // (disabled)'.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "")
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
