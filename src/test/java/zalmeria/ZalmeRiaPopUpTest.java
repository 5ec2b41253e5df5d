package zalmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import Database.SQLiteHandler;
import Database.SessionManager;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** H3: a user with several schools or roles picks one. */
public class ZalmeRiaPopUpTest extends AppTest {

    private ZalmeRiaPopUp open() throws Exception {
        signIn("staff1", "staff123");
        Intent intent = new Intent(context(), ZalmeRiaPopUp.class).putExtra("INTENT", "LOGIN_INTENT");
        return Robolectric.buildActivity(ZalmeRiaPopUp.class, intent).setup().get();
    }

    @Test
    public void pickingSchoolThenRoleTakesOnThatRole() throws Exception {
        final ZalmeRiaPopUp screen = open();
        final Spinner schools = screen.findViewById(R.id.school_spinner);
        waitUntil(() -> schools.getCount() == 2);
        assertEquals("Green Valley School", schools.getItemAtPosition(1));
        schools.setSelection(1, false);
        final Spinner roles = screen.findViewById(R.id.user_type_spinner);
        waitUntil(() -> roles.getCount() == 3);
        assertEquals("Staff", roles.getItemAtPosition(2));
        roles.setSelection(2, false);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(UserHomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("6", new SQLiteHandler(context()).getUserDetails().get("user_type"));
        assertEquals("6", store.find("users", "uid", "61").getString("type"));
    }

    @Test
    public void closingSignsOut() throws Exception {
        ZalmeRiaPopUp screen = open();
        screen.findViewById(R.id.closeImageView).performClick();
        assertFalse(new SessionManager(context()).isLoggedIn());
        assertEquals(0, new SQLiteHandler(context()).getUserDetails().size());
    }
}
