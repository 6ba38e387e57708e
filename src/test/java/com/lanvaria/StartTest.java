/*
 * Robolectric tests of the sign-in flow against a stub server, which TestSupport starts before
 * each test and which is stopped after it. Each test drives the real LoginActivity or
 * MainActivity. It waits with TestSupport.waitFor for the asynchronous answer, then checks the
 * next started activity, the latest toast and the stored preferences.
 */
package com.lanvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lanvaria.Layouts.Activitys.LoginActivity;
import com.lanvaria.Layouts.Activitys.MainActivity;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: login with the seeded user, a wrong password, and a 401 sending the user back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test gets its own freshly started server.
        server.stop();
    }

    /**
     * Fills the email and password fields and clicks the button, which starts the login request;
     * it returns at once, before the answer arrives.
     */
    private Activity login(String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("ana@lanvaria.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void signInOpensMainScreenAndStoresTheServerValues() {
        Activity login = login("lanvaria123");
        // isFinishing turns true only on a 200, when SetLogin finishes the login activity.
        TestSupport.waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new PreferencesSession(context).getAuthorizationToken().isEmpty());
        PreferencesUser user = new PreferencesUser(context);
        assertEquals("7", user.getId());
        assertEquals("Pérez", user.getLastName());
        PreferencesEstablishment establishment = new PreferencesEstablishment(context);
        assertEquals("1", establishment.getId());
        assertTrue(establishment.getSharedBD());
        assertEquals("0", establishment.getPlatform());

        // With the session stored, the launcher goes straight on to the main screen.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This second activity gets no input, so only the stored session can have sent it on to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsTheLoginOpenWithAMessage() {
        Activity login = login("otra");
        TestSupport.waitFor(() -> "Correo o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The token stays empty because SetLogin stores it only on a 200.
        assertTrue(new PreferencesSession(context).getAuthorizationToken().isEmpty());
    }

    @Test
    public void unreachableServerIsAServerErrorNotAWrongPassword() {
        // With the server stopped, the connection fails before any status arrives, so SetLogin's
        // code stays 0. Its default branch then shows the server-error message rather than the
        // wrong-credentials one.
        server.stop();
        Activity login = login("lanvaria123");
        TestSupport.waitFor(() -> "error de servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void expiredSessionGoesBackToLoginWithTheSessionCleared() {
        TestSupport.signIn(server, "ana@lanvaria.com", "lanvaria123");
        // Overwriting the valid token after a real sign-in keeps the stored user and
        // establishment. The main screen's next authorized request is expected to get a 401.
        new PreferencesSession(context).setAuthorizationToken("caducado");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(main::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Going back to login is expected to clear the stored token as well as open LoginActivity.
        assertTrue(new PreferencesSession(context).getAuthorizationToken().isEmpty());
    }
}
