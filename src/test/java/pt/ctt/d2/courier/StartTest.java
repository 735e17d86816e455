/*
 * Checks that a freshly launched login screen starts with its login button disabled.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.ctt.d2.courier.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void appStartsOnTheLoginForm()
    {
        // setup() runs create, start, resume and the rest of a normal launch.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button login = activity.findViewById(R.id.login_button);
        assertFalse(login.isEnabled());
    }
}
