/*
 * Covers ZalmeRiaPopUp, where a user picks a school and then a role. open signs in as staff1 and
 * starts the activity with INTENT set to LOGIN_INTENT. pickSchool selects the second school entry.
 * pick then waits for the three role entries and selects one. started asserts that
 * UserHomeActivity was started and returns its intent, so a test can build the home screen from
 * it. Tests check the chosen role's user_type, both locally and in the store. They also cover
 * switching roles again from the home menu, a user with one role, and that closing the chooser
 * signs out.
 */
package zalmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import Database.SQLiteHandler;
import Database.SessionManager;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.LoginTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;
import com.jaltetor.iqss.login;

import fragments.CustomModuleFragment;
import fragments.TeacherModuleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A user with several schools or roles picks one after sign-in, and switches later from the home screen's menu. */
public class ZalmeRiaPopUpTest extends AppTest {

    private ZalmeRiaPopUp open() throws Exception {
        signIn("staff1", "staff123");
        Intent intent = new Intent(context(), ZalmeRiaPopUp.class).putExtra("INTENT", "LOGIN_INTENT");
        return Robolectric.buildActivity(ZalmeRiaPopUp.class, intent).setup().get();
    }

    /** Picks Green Valley School, then the role at that position, and returns the screen it starts. */
    private Intent pick(ZalmeRiaPopUp screen, int position, String role) throws Exception {
        pickSchool(screen);
        final Spinner roles = screen.findViewById(R.id.user_type_spinner);
        // Three role entries are expected. Position 1 is Teacher and position 2 is Staff.
        waitUntil(() -> roles.getCount() == 3);
        assertEquals(role, roles.getItemAtPosition(position));
        // Selecting a role is expected to start the home screen directly, with no button to press.
        roles.setSelection(position, false);
        return started(screen);
    }

    private void pickSchool(ZalmeRiaPopUp screen) throws Exception {
        final Spinner schools = screen.findViewById(R.id.school_spinner);
        // Two school entries are expected, with Green Valley School at position 1.
        waitUntil(() -> schools.getCount() == 2);
        assertEquals("Green Valley School", schools.getItemAtPosition(1));
        schools.setSelection(1, false);
    }

    private Intent started(Activity screen) throws Exception {
        // peekNextStartedActivity does not consume the intent, so the wait leaves it for the
        // following getNextStartedActivity.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    @Test
    public void pickingSchoolThenRoleTakesOnThatRole() throws Exception {
        pick(open(), 2, "Staff");
        // Staff is stored as user_type "6", both in the local SQLite user details and in the
        // store's users row for uid 61.
        assertEquals("6", new SQLiteHandler(context()).getUserDetails().get("user_type"));
        assertEquals("6", store.find("users", "uid", "61").getString("type"));
    }

    @Test
    public void homeMenuSwitchesTheRoleLater() throws Exception {
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, pick(open(), 1, "Teacher")).setup().get();
        // Choosing Teacher first stores user_type "3".
        assertEquals("3", new SQLiteHandler(context()).getUserDetails().get("user_type"));
        shadowOf(home).clickMenuItem(R.id.switch_role);
        // The switch_role menu item reopens the chooser with INTENT set to SETTINGS_INTENT. That
        // intent builds the second ZalmeRiaPopUp, where Staff is picked.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("SETTINGS_INTENT", settings.getStringExtra("INTENT"));
        final UserHomeActivity staff = Robolectric.buildActivity(UserHomeActivity.class,
                pick(Robolectric.buildActivity(ZalmeRiaPopUp.class, settings).setup().get(), 2, "Staff")).setup().get();
        staff.findViewById(R.id.tab_modules).performClick();
        // After switching to Staff, the modules tab is expected to show CustomModuleFragment.
        waitUntil(() -> staff.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CustomModuleFragment);
    }

    @Test
    public void userWithOneRoleSwitchesBackToIt() throws Exception {
        // teacher1 signs in through the login screen, which is expected to go straight to the home
        // screen.
        login screen = Robolectric.buildActivity(login.class).setup().get();
        LoginTest.type(screen, "teacher1", "teacher123");
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, started(screen)).setup().get();
        shadowOf(home).clickMenuItem(R.id.switch_role);
        ZalmeRiaPopUp popup = Robolectric.buildActivity(ZalmeRiaPopUp.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // For a user with one role, picking the school alone is expected to start the home screen,
        // and user_type stays "3".
        pickSchool(popup);
        final UserHomeActivity teacher = Robolectric.buildActivity(UserHomeActivity.class, started(popup)).setup().get();
        assertEquals("3", new SQLiteHandler(context()).getUserDetails().get("user_type"));
        teacher.findViewById(R.id.tab_modules).performClick();
        // The teacher's modules tab is expected to show TeacherModuleFragment.
        waitUntil(() -> teacher.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof TeacherModuleFragment);
    }

    @Test
    public void closingSignsOut() throws Exception {
        ZalmeRiaPopUp screen = open();
        screen.findViewById(R.id.closeImageView).performClick();
        // The close image must end the session and leave no local user details.
        assertFalse(new SessionManager(context()).isLoggedIn());
        assertEquals(0, new SQLiteHandler(context()).getUserDetails().size());
    }
}
