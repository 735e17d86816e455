package pt.ctt.d2.courier;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.UserSession;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    private StubServer server;

    @Before
    public void startServer() throws Exception
    {
        server = new StubServer().start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDrawer()
    {
        DrawerActivity drawer = TestSupport.login("courier1", "secret1");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("courier1", SessionManager.getInstance().getUsername());
        TestSupport.waitFor(() -> UserSession.getInstance().getUser() != null);
        assertNotNull(drawer);
    }
}
