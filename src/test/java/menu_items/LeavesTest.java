/*
 * Checks a teacher's leaves list and the leave_apply form. openApply signs in as the teacher,
 * checks the one seeded leave, taps compose and builds leave_apply from the started intent once
 * two leave types have loaded; fill sets the type, dates and reason and taps apply. After a
 * successful apply the form starts the leaves list again, and the test builds that list to find
 * the new pending row. The other tests expect a refused apply to add no row, and a rejected leave
 * inserted straight into the store to show no remarks.
 */
package menu_items;

import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A teacher's leaves with their status; applying for a leave. */
public class LeavesTest extends AppTest {

    /**
     * Builds every leaves list the same way, whether it is opened from a fresh intent or from one
     * another screen started.
     */
    private leaves openLeaves(Intent intent) throws Exception {
        final leaves screen = Robolectric.buildActivity(leaves.class, intent).setup().get();
        return screen;
    }


    private leave_apply openApply() throws Exception {
        signIn("teacher1", "teacher123");
        // uid 31 is the teacher's user id, while the stored leave records teacher_id "1", so the
        // two ids differ.
        Intent intent = new Intent(context(), leaves.class).putExtra("uid", "31").putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
        final leaves list = openLeaves(intent);
        final ListView listView = list.findViewById(R.id.listview);
        // The seeded data holds one leave; it is checked here so that later counts start from one.
        waitUntil(() -> listView.getAdapter().getCount() == 1);
        View row = row(listView, 0);
        assertEquals("Sick leave", text(row, R.id.leave_type));
        assertEquals("Approved", text(row, R.id.leave_status));
        assertEquals("Get well soon", text(row, R.id.remarks));
        list.findViewById(R.id.fab_compose).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        final leave_apply screen = Robolectric.buildActivity(leave_apply.class, next).setup().get();
        final Spinner types = screen.findViewById(R.id.leave_types);
        // Two leave types must load before fill can select position 0.
        waitUntil(() -> types.getAdapter().getCount() == 2);
        return screen;
    }

    private void fill(leave_apply screen, String from, String to, String reason) {
        ((Spinner) screen.findViewById(R.id.leave_types)).setSelection(0);
        ((EditText) screen.findViewById(R.id.startdate)).setText(from);
        ((EditText) screen.findViewById(R.id.enddate)).setText(to);
        ((EditText) screen.findViewById(R.id.reason)).setText(reason);
        // This click is the submit; callers wait for its asynchronous outcome themselves.
        screen.findViewById(R.id.apply).performClick();
    }

    @Test
    public void appliedLeaveIsListedAsPending() throws Exception {
        final leave_apply screen = openApply();
        // Dates are typed in the form's display format with a spaced comma, and the store keeps
        // them as ISO dates, so "10 Jul , 2026" becomes 2026-07-10.
        fill(screen, "10 Jul , 2026", "11 Jul , 2026", "Family wedding");
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.Leave_Add_Succesfully), ShadowToast.getTextOfLatestToast());
        // Index 1 is the new leave, stored after the seeded one at index 0.
        JSONObject stored = store.table("leaves").get(1);
        assertEquals("1", stored.getString("teacher_id"));
        assertEquals("2026-07-10", stored.getString("start_date"));
        // Status "0" is what the list shows as Pending.
        assertEquals("0", stored.getString("status"));

        leaves list = openLeaves(shadowOf(screen).getNextStartedActivity());
        final ListView listView = list.findViewById(R.id.listview);
        waitUntil(() -> listView.getAdapter().getCount() == 2);
        View row = row(listView, 1);
        assertEquals("Casual leave", text(row, R.id.leave_type));
        assertEquals("Family wedding", text(row, R.id.reason));
        // The list shows the start date without the comma the form uses.
        assertEquals("10 Jul 2026", text(row, R.id.leave_startdate));
        assertEquals("Pending", text(row, R.id.leave_status));
        // For this pending leave random_layout is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.random_layout).getVisibility());
    }

    @Test
    public void leaveWithoutReasonOrEndingBeforeItsStartIsRefused() throws Exception {
        final leave_apply screen = openApply();
        // One submission carries two problems, an empty reason and an end date two days before the
        // start, and both errors are expected together.
        fill(screen, "10 Jul , 2026", "08 Jul , 2026", "");
        final EditText reason = screen.findViewById(R.id.reason);
        // The errors arrive after an asynchronous response, so the test waits before reading them.
        waitUntil(() -> reason.getError() != null);
        assertEquals("Reason cannot be blank.", reason.getError().toString());
        assertEquals("End date must not be before the start date.",
                ((EditText) screen.findViewById(R.id.enddate)).getError().toString());
        // Only the seeded leave remains, so the refused apply stored nothing.
        assertEquals(1, store.table("leaves").size());
    }

    @Test
    public void rejectedLeaveWithoutResponseShowsNoRemarks() throws Exception {
        // Status "2" with no response; it is added after the seeded leave, so it appears as row 1.
        store.insert("leaves", new JSONObject().put("teacher_id", "1").put("leave_type_id", "1")
                .put("start_date", "2026-06-01").put("end_date", "2026-06-01").put("is_half_day", "0").put("half", "0")
                .put("reason", "Trip").put("status", "2"));
        signIn("teacher1", "teacher123");
        Intent intent = new Intent(context(), leaves.class).putExtra("uid", "31").putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
        final ListView listView = openLeaves(intent).findViewById(R.id.listview);
        waitUntil(() -> listView.getAdapter().getCount() == 2);
        assertEquals("Get well soon", text(row(listView, 0), R.id.remarks));
        View row = row(listView, 1);
        assertEquals("Rejected", text(row, R.id.leave_status));
        // With no response the remarks text is empty, while the seeded approved row still shows
        // its remark.
        assertEquals("", text(row, R.id.remarks));
    }
}
