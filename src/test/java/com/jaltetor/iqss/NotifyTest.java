/*
 * Drives the admin's notify screens under Robolectric against the stub server's store. openScreen
 * signs in as the admin, builds NotifyScreen and picks an audience on the send-to spinner. choose
 * then narrows the audience through the filter spinners, one at a time and in order. send types
 * the message, confirms and waits for the success toast, then reads the recipients back from the
 * store. The list test posts a notification straight to the server, runs the polling service the
 * list starts by hand, and checks the row's counts and the resend.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Store;
import support.ScheduledService;

/** An admin sends a notification to a batch, or a department's teachers; the sent list with its counts, and a resend to the same audience. */
public class NotifyTest extends AppTest {

    /**
     * Signs in before the activity is built, so the admin's session already exists when setup()
     * creates the screen. The send-to spinner must reach its five choices before position sendTo
     * is selected.
     */
    private NotifyScreen openScreen(int sendTo) throws Exception {
        signIn("admin1", "admin123");
        Intent intent = new Intent(context(), NotifyScreen.class).putExtra("NOTIFY_LIST_INTENT", "NOTIFY_LIST_INTENT");
        NotifyScreen screen = Robolectric.buildActivity(NotifyScreen.class, intent).setup().get();
        choose(screen, R.id.send_to_spinner, sendTo, 5);
        return screen;
    }

    /** Writes the message, sends and confirms; returns the recipients' uids of the notification stored. */
    private Set<String> send(NotifyScreen screen, String message) throws Exception {
        ((EditText) screen.findViewById(R.id.description_view)).setText(message);
        // The click only opens a confirmation dialog; nothing is stored until its positive button
        // is pressed.
        screen.findViewById(R.id.send_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send completes asynchronously, so the test polls for the success toast before it
        // reads the store.
        waitUntil(() -> screen.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // Reads notification row 0, so it expects the store to hold no notification from before
        // this send; recipients are then matched by that row's id.
        return uids(store.where("notification_recipients", "notification_id", store.table("notifications").get(0).getString("id")));
    }

    /** Waits for the spinner's choices, then picks one as the user would (the real selection callback, once). */
    private void choose(NotifyScreen screen, int id, int position, final int choices) throws Exception {
        final Spinner spinner = screen.findViewById(id);
        // The choices can arrive after the screen opens, so this waits for the exact count;
        // selecting earlier could target a position that does not exist yet.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == choices);
        // Spinners post their selection callback instead of calling it directly, so idling the
        // main looper below runs onItemSelected once before the next step.
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects only the uid column into a set, so the order of rows and any duplicate recipient
     * rows do not affect the comparison.
     */
    private static Set<String> uids(List<JSONObject> rows) throws Exception {
        Set<String> uids = new HashSet<String>();
        for (JSONObject row : rows) {
            uids.add(row.getString("uid"));
        }
        return uids;
    }

    @Test
    public void sendsToTheUsersOfOneBatch() throws Exception {
        // Adds a student in batch_id 2, so the recipient check proves that a student outside the
        // chosen batch is left out.
        store.insert("users", new JSONObject().put("uid", "23").put("username", "student3").put("type", "2").put("name", "Una Student"));
        store.insert("students", new JSONObject().put("id", "3").put("uid", "23").put("batch_id", "2"));
        NotifyScreen screen = openScreen(1);                // Students
        choose(screen, R.id.filter_spinner, 1, 3);          // Course
        choose(screen, R.id.course_spinner, 1, 3);          // All, Grade 5, Grade 6 -> Grade 5
        choose(screen, R.id.batch_spinner, 1, 3);           // All, A, B -> A
        choose(screen, R.id.type_spinner, 2, 4);            // Notice
        assertEquals("Notice :", ((TextView) screen.findViewById(R.id.type_text_view)).getText().toString());
        Set<String> to = send(screen, "Bring your atlas tomorrow.");

        JSONObject sent = store.table("notifications").get(0);
        // Students, at send-to position 1, are stored as user_type_id "2".
        assertEquals("2", sent.getString("user_type_id"));
        // Batch A, at position 1 after "All", is stored with id "1".
        assertEquals("1", sent.getString("batch_id"));
        // The stored message carries the type label shown above as a prefix, "Notice :" plus a
        // space, before the text that was typed.
        assertEquals("Notice : Bring your atlas tomorrow.", sent.getString("message"));
        Set<String> batchA = new HashSet<String>();
        // Builds the expected audience from the store's own batch 1 students, which leaves out uid
        // 23 inserted above.
        for (JSONObject student : store.where("students", "batch_id", "1")) {
            batchA.add(student.getString("uid"));
        }
        assertEquals(batchA, to);
        // After a successful send the screen opens the sent list.
        assertEquals(NotifyListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendsToTheTeachersOfADepartment() throws Exception {
        NotifyScreen screen = openScreen(3);                // Teachers
        choose(screen, R.id.filter_spinner, 5, 8);          // Department
        choose(screen, R.id.department_spinner, 0, 2);      // Science, Languages -> Science
        // Only uid 31 is a Science teacher in the store, so the result is a one-element set.
        assertEquals(Collections.singleton("31"), send(screen, "Science staff meeting at four."));
        // Science, picked at position 0 of the department spinner, is stored as department_id "1".
        assertEquals("1", store.table("notifications").get(0).getString("department_id"));
    }

    @Test
    public void aStaffTypeSwitchedAwayFromIsNotSent() throws Exception {
        NotifyScreen screen = openScreen(4);                // Non Teaching Staffs
        choose(screen, R.id.filter_spinner, 1, 2);          // Staff Type
        choose(screen, R.id.staff_type_spinner, 1, 2);      // All, Office -> Office
        // Changing send-to after a staff type was picked must drop that choice; the stored row
        // below has no staff_type_id key at all.
        choose(screen, R.id.send_to_spinner, 3, 5);         // Teachers
        choose(screen, R.id.filter_spinner, 6, 8);          // Position
        choose(screen, R.id.position_spinner, 0, 2);        // Head of department, Teacher -> Head of department
        assertEquals(Collections.singleton("31"), send(screen, "Heads meet at noon."));
        JSONObject sent = store.table("notifications").get(0);
        // Head of department, at position 0 of the position spinner, is stored as position_id "1".
        assertEquals("1", sent.getString("position_id"));
        assertFalse(sent.has("staff_type_id"));
    }

    @Test
    public void blankMessageIsRefused() throws Exception {
        NotifyScreen screen = openScreen(1);
        // With no message typed, the click shows an inline error instead of a confirmation dialog,
        // and the store stays empty.
        screen.findViewById(R.id.send_button).performClick();
        TextView error = screen.findViewById(R.id.description_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.message_cannot_be_blank), error.getText().toString());
        assertEquals(0, store.table("notifications").size());
    }

    /**
     * Reads from the list's first child only, so it suits a list that shows a single row.
     */
    private static String rowText(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsCountsAndResends() throws Exception {
        JSONObject admin = signIn("admin1", "admin123");
        // Posts the notification directly with the admin's URL-encoded auth key; user_type 3 and
        // category_id 2 appear in the list as "Parents" and "Scholarship".
        post("tag=notify&level=4&auth_key=" + enc(admin.getJSONObject("user").getString("auth_key"))
                + "&user_type=3&filter=3&category_id=2&type=3&message=" + enc("Alert : Fire drill") + "&is_mail=0");
        final NotifyListActivity screen = Robolectric.buildActivity(NotifyListActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.main_recycler);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Parents", rowText(list, R.id.user_type));
        assertEquals("Scholarship", rowText(list, R.id.category));
        assertEquals("Alert : Fire drill", rowText(list, R.id.message));
        // The status starts at "0/1" for the single recipient and reads "1/1" once the polling
        // service below has run.
        assertEquals("0/1", rowText(list, R.id.status));

        // Robolectric records a started service without running it, so the intent the list sent is
        // taken here and run by hand; SELECTED_IDS holds a JSON array of notification ids.
        Intent polling = shadowOf(screen).getNextStartedService();
        assertEquals("[\"1\"]", polling.getStringExtra("SELECTED_IDS"));
        ServiceController<ScheduledService> service = Robolectric.buildService(ScheduledService.class, polling).create().startCommand(0, 1);
        waitUntil(() -> "1/1".equals(rowText(list, R.id.status)));
        // Destroys the service so it does not keep running while the resend steps below execute.
        service.destroy();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image_view).getVisibility());

        list.getChildAt(0).findViewById(R.id.resend_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The resend also goes through a confirmation dialog and is stored asynchronously, so the
        // test polls for its row.
        waitUntil(() -> store.table("notification_resends").size() == 1);
        assertEquals("1", store.table("notification_resends").get(0).getString("notification_id"));
        // After the resend, uid 11 is the only recipient whose sent flag is "0".
        assertEquals(Collections.singleton("11"), uids(store.where("notification_recipients", "sent", "0")));
        waitUntil(() -> screen.isFinishing());
        assertTrue(screen.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }
}
