/*
 * Tests the login screen. type focuses the user-name field as a tap would, fills both fields and
 * presses the button; nextStarted waits until the screen starts something and returns that intent.
 * The tests cover a student reaching UserHomeActivity and being remembered on the next start,
 * empty and wrong credentials, a user with two roles sent to ZalmeRiaPopUp, and a transport device
 * reaching its dashboard.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import Database.SQLiteHandler;
import Database.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import fragments.StudentModuleFragment;
import zalmeria.ZalmeRiaPopUp;

/** Sign in; a user with several roles is asked to pick one. */
public class LoginTest extends AppTest {

    private login open() {
        return Robolectric.buildActivity(login.class).setup().get();
    }

    /** Types the user name and password into the sign-in screen and taps the button. */
    public static void type(login screen, String username, String password) {
        EditText email = screen.findViewById(R.id.email);
        email.requestFocus();
        // Robolectric keeps its own focus record per activity, so it is set as well as requested
        // on the view.
        shadowOf(screen).setCurrentFocus(email);
        email.setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    private Intent nextStarted(final login screen) throws Exception {
        // peek leaves the intent queued for the get below, so the wait does not consume it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void studentSignsInAndNextStartGoesStraightHome() throws Exception {
        login screen = open();
        type(screen, "student1", "student123");
        Intent home = nextStarted(screen);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("21", home.getStringExtra("uid"));
        // The signed-in user is saved in the local SQLite store with user_type "2".
        assertEquals("2", new SQLiteHandler(context()).getUserDetails().get("user_type"));
        // Signing in registers exactly one device row for uid 21.
        assertEquals(1, store.where("devices", "uid", "21").size());
        UserHomeActivity reached = Robolectric.buildActivity(UserHomeActivity.class, home).setup().get();
        reached.findViewById(R.id.tab_modules).performClick();
        // Idling the main looper lets the fragment transaction from the tab tap commit before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reached.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StudentModuleFragment);

        // A second open with the saved session goes straight home with module "login" and finishes
        // the login screen.
        login again = open();
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("login", direct.getStringExtra("module"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void studentTapsLoginWithNoFieldFocusedAndReachesHome() throws Exception {
        login screen = open();
        ((EditText) screen.findViewById(R.id.email)).setText("student1");
        ((EditText) screen.findViewById(R.id.password)).setText("student123");
        // With no field focused, the button must still sign in.
        screen.getWindow().getDecorView().clearFocus();
        screen.findViewById(R.id.btnLogin).performClick();
        Intent home = nextStarted(screen);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("21", home.getStringExtra("uid"));
        assertTrue(new SessionManager(context()).isLoggedIn());
    }

    @Test
    public void emptyFieldsAreRefused() {
        login screen = open();
        type(screen, "", "");
        assertEquals(screen.getString(R.string.enter_username),
                ((EditText) screen.findViewById(R.id.email)).getError().toString());
        assertEquals(screen.getString(R.string.enter_password),
                ((EditText) screen.findViewById(R.id.password)).getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        final login screen = open();
        type(screen, "student1", "wrong");
        final EditText password = screen.findViewById(R.id.password);
        // The server's error appears on the password field once its reply arrives.
        waitUntil(() -> password.getError() != null);
        assertEquals("Incorrect password.", password.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A failed sign-in leaves no session.
        assertTrue(!new SessionManager(context()).isLoggedIn());
    }

    @Test
    public void userWithTwoRolesIsAskedToPickOne() throws Exception {
        login screen = open();
        type(screen, "staff1", "staff123");
        Intent pick = nextStarted(screen);
        assertEquals(ZalmeRiaPopUp.class.getName(), pick.getComponent().getClassName());
        assertEquals("LOGIN_INTENT", pick.getStringExtra("INTENT"));
    }

    @Test
    public void approvedTransportDeviceReachesItsDashboard() throws Exception {
        // ANDROID_ID is set before the screen opens, and the dashboard receives it as device_id.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "bus-tablet-1");
        login approved = open();
        type(approved, "bus1", "bus123");
        Intent dashboard = nextStarted(approved);
        assertEquals(transport.dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("bus-tablet-1", dashboard.getStringExtra("device_id"));
    }
}
