/*
 * Drives the Attendance screen under Robolectric as the signed-in bus1 user and checks the rows
 * the screen leaves in the store's transport_attendance table. Each test opens the screen through
 * open, waits for the student list to load, and marks students through tap. It then presses the
 * submit menu item and asserts the latest toast, the stored marks and which activity, if any, was
 * started next.
 */
package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bus attendant marks students at a station (with search) and submits. */
public class TransportAttendanceTest extends AppTest {

    /**
     * Signing in comes first, so the screen is built as bus1; setup() takes the activity through
     * create, start and resume, so its list load is already under way when the caller starts
     * waiting.
     */
    private Attendance open(String stationId) throws Exception {
        signIn("bus1", "bus123");
        // as stations_select starts it
        Intent intent = new Intent(context(), Attendance.class).putExtra("uid", "51").putExtra("mode", "entry")
                .putExtra("station_id", stationId).putExtra("section_id", "1").putExtra("device_id", "bus-tablet-1");
        return Robolectric.buildActivity(Attendance.class, intent).setup().get();
    }

    /**
     * Only rows currently laid out as children of the list are searched, so a row hidden by a
     * search filter cannot be tapped.
     */
    private void tap(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                list.getChildAt(i).findViewById(R.id.present).performClick();
                // Advancing the main looper by 700 ms lets work that the click posted with a delay
                // run before the test's next step.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
                return;
            }
        }
        // Failing here, rather than returning quietly, keeps a misspelled or filtered-out name
        // from passing as a mark.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void marksTwoStudentsWithSearchAndSubmits() throws Exception {
        Attendance screen = open("1");
        final RecyclerView list = screen.findViewById(R.id.inboxlist);
        // Station 1 is expected to list exactly two students, Sara and Tom.
        waitUntil(() -> list.getChildCount() == 2);
        tap(list, "Sara Student");
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("tom", false);
        waitUntil(() -> list.getChildCount() == 1);
        tap(list, "Tom Student");

        shadowOf(screen).clickMenuItem(R.id.submit);
        final String done = screen.getString(R.string.attendance_submit_success);
        waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        List<String> marked = new ArrayList<String>();
        // Every stored mark must carry the station, section and mode sent in open's extras, and
        // student ids are collected in table order.
        for (JSONObject mark : store.table("transport_attendance")) {
            assertEquals("1", mark.getString("station_id"));
            assertEquals("1", mark.getString("section_id"));
            assertEquals("entry", mark.getString("mode"));
            marked.add(mark.getString("student_id"));
        }
        // "[1, 2]" means both marks reached the store, including Sara's, made while her row was
        // still visible, and nothing else did.
        assertEquals("[1, 2]", marked.toString());
        // After a successful submit the screen goes on to stations_select.
        assertEquals(stations_select.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The school withdraws the device's approval before the submit: the server's refusal is shown and the screen stays. */
    @Test
    public void refusedSubmissionIsShownAndTheScreenStays() throws Exception {
        Attendance screen = open("1");
        final RecyclerView list = screen.findViewById(R.id.inboxlist);
        waitUntil(() -> list.getChildCount() == 2);
        tap(list, "Sara Student");
        // The device row is changed in the store directly, between marking and submitting, so the
        // screen loads normally and only the submit meets the refusal.
        store.find("transport_devices", "device_id", "bus-tablet-1").put("approved", "0");
        shadowOf(screen).clickMenuItem(R.id.submit);
        waitUntil(() -> "This device is not approved yet".equals(ShadowToast.getTextOfLatestToast()));
        // No next activity means the screen did not leave after the refusal.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, store.table("transport_attendance").size());
    }

    @Test
    public void stationWithoutStudentsSaysSoAndSubmitsNothing() throws Exception {
        Attendance screen = open("2");
        // Station 2 has no students, so the test waits for the empty-state view instead of list
        // rows.
        waitUntil(() -> screen.findViewById(R.id.no_date_textview) != null);
        assertEquals(screen.getString(R.string.no_data_description),
                ((TextView) screen.findViewById(R.id.no_date_textview)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.submit);
        // With nothing marked, the failure toast is checked straight after the click without
        // waiting, and the table stays empty.
        assertEquals(screen.getString(R.string.attenadance_submit_not_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.table("transport_attendance").size());
    }
}
