/*
 * Checks logs kept about a student. academicTab follows a teacher's path: student_list for course
 * 1, then the first student, then the profile's Logs shortcut, and it returns the intent that
 * shortcut started. openLogs builds the log screen from an intent and waits for a given row count,
 * and openForm builds CreateLog and waits for three categories. In the main test each screen is
 * built from the intent the previous screen started, so create, edit and delete each come back to
 * a freshly loaded list. The other tests check the form's own validation, including when the
 * categories fail to load because the stored auth key was replaced.
 */
package menu_items;

import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.CommonProfileActivity;
import com.jaltetor.iqss.CreateLog;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logs about a student; a teacher, from a batch's student list, creates, edits and deletes one. */
public class LogTest extends AppTest {

    /** Opens the logs as a student's academic tab does and waits for the rows. */
    private log openLogs(Intent intent, final int rows) throws Exception {
        // rows is the count expected once loading ends; with the wrong count, waitUntil would keep
        // waiting.
        log screen = Robolectric.buildActivity(log.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == rows);
        return screen;
    }


    /** A teacher's way to a student's logs: the batch's students as list_courses opens them, a student, the Logs shortcut. */
    private Intent academicTab() throws Exception {
        student_list students = Robolectric.buildActivity(student_list.class, new Intent(context(), student_list.class)
                .putExtra("uid", "31").putExtra("module", "courses_teacher").putExtra("userType", "3").putExtra("course_id", "1")).setup().get();
        final ListView rows = students.findViewById(R.id.listview);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Clicking the view the adapter draws for position 0 starts the student's profile
        // activity.
        rows.performItemClick(row(rows, 0), 0, 0);
        CommonProfileActivity profile = Robolectric.buildActivity(CommonProfileActivity.class, shadowOf(students).getNextStartedActivity()).setup().get();
        // The intent returned is the one the Logs shortcut started, so openLogs builds the list
        // just as the profile would open it.
        profile.findViewById(R.id.logs).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    private CreateLog openForm(Intent intent) throws Exception {
        CreateLog form = Robolectric.buildActivity(CreateLog.class, intent).setup().get();
        final Spinner categories = form.findViewById(R.id.category_spinner);
        // Three categories must load before one is selected or the form is submitted.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        return form;
    }


    @Test
    public void teacherCreatesEditsAndDeletesALog() throws Exception {
        signIn("teacher1", "teacher123");
        log screen = openLogs(academicTab(), 1);
        View seeded = row((ListView) screen.findViewById(R.id.listview), 0);
        assertEquals("Ian Teacher", text(seeded, R.id.title));
        // linear_layout is hidden on the seeded row but visible on the log this teacher creates,
        // which is the row whose edit and delete buttons are clicked.
        assertEquals(View.GONE, seeded.findViewById(R.id.linear_layout).getVisibility());
        screen.findViewById(R.id.fab_create_log).performClick();

        final CreateLog form = openForm(shadowOf(screen).getNextStartedActivity());
        ((Spinner) form.findViewById(R.id.category_spinner)).setSelection(1);
        ((EditText) form.findViewById(R.id.commentEditText)).setText("Helped a classmate");
        form.findViewById(R.id.submit_button).performClick();
        // peek keeps the intent queued for the getNextStartedActivity call below.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Index 1 is the new log, after the seeded one; created_by holds the teacher's uid 31.
        assertEquals("31", store.table("logs").get(1).getString("created_by"));
        // Spinner position 1 is stored as category_id "1", and the list shows it as Behaviour.
        assertEquals("1", store.table("logs").get(1).getString("category_id"));

        screen = openLogs(shadowOf(form).getNextStartedActivity(), 2);
        View mine = row((ListView) screen.findViewById(R.id.listview), 1);
        assertEquals("Behaviour", text(mine, R.id.category));
        assertEquals("Helped a classmate", text(mine, R.id.comment));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_layout).getVisibility());
        mine.findViewById(R.id.edit_button).performClick();

        final CreateLog edit = openForm(shadowOf(screen).getNextStartedActivity());
        final EditText comment = edit.findViewById(R.id.commentEditText);
        // The edit form fills the comment asynchronously; typing before it arrives would be
        // overwritten.
        waitUntil(() -> comment.getText().toString().equals("Helped a classmate"));
        comment.setText("Helped two classmates");
        edit.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // The edit changes the same row at index 1 and does not insert a new one.
        assertEquals("Helped two classmates", store.table("logs").get(1).getString("comment"));

        screen = openLogs(shadowOf(edit).getNextStartedActivity(), 2);
        mine = row((ListView) screen.findViewById(R.id.listview), 1);
        assertEquals("Helped two classmates", text(mine, R.id.comment));
        mine.findViewById(R.id.delete_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String deleted = screen.getString(R.string.log_deleted_successully);
        // The deletion completes asynchronously and reports itself with this toast.
        waitUntil(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
        // The list drops the row, and the store keeps only the seeded log.
        assertEquals(1, store.table("logs").size());
    }

    @Test
    public void logWithoutCategoryOrCommentIsRefused() throws Exception {
        signIn("teacher1", "teacher123");
        CreateLog form = openForm(new Intent(context(), CreateLog.class).putExtra("LOG_INTENT", "LOG_INTENT")
                .putExtra("student_id", "1").putExtra("batch_id", "1"));
        form.findViewById(R.id.submit_button).performClick();
        // With no category chosen, the category error is reported first, in its own TextView and
        // not on the spinner.
        assertEquals(form.getString(R.string.category_blank), text(form.getWindow().getDecorView(), R.id.category_spinner_error));
        ((Spinner) form.findViewById(R.id.category_spinner)).setSelection(2);
        // Idling the main looper delivers the spinner's selection callback before the next submit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit_button).performClick();
        // Once a category is set, the empty comment is the next error reported.
        assertEquals(form.getString(R.string.comment_cannot_be_blank), text(form.getWindow().getDecorView(), R.id.comment_error));
        // No started activity and an unchanged log count show that both refusals happened on the
        // form.
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals(1, store.table("logs").size());
    }

    @Test
    public void categoryErrorShowsWhenTheCategoriesCouldNotLoad() throws Exception {
        signIn("teacher1", "teacher123");
        // Replacing the stored auth key makes the category request fail; the loader being hidden
        // marks the end of that attempt.
        context().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).edit().putString("AUTH_KEY", "wrong").commit();
        final CreateLog form = Robolectric.buildActivity(CreateLog.class, new Intent(context(), CreateLog.class)
                .putExtra("LOG_INTENT", "LOG_INTENT").putExtra("student_id", "1").putExtra("batch_id", "1")).setup().get();
        waitUntil(() -> form.findViewById(R.id.loader).getVisibility() == View.GONE);
        ((EditText) form.findViewById(R.id.commentEditText)).setText("Helped a classmate");
        form.findViewById(R.id.submit_button).performClick();
        // With no categories loaded, submit is refused on the category even though a comment is
        // given.
        assertEquals(form.getString(R.string.category_blank), text(form.getWindow().getDecorView(), R.id.category_spinner_error));
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals(1, store.table("logs").size());
    }
}
