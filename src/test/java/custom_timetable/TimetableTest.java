/*
 * Opens the batch timetable as an admin and as a student and checks the rows bound for each period
 * of a day. The day spinner decides which periods load, and an elective period shows a button in
 * place of a teacher, which lists its teacher and subject pairs in a dialog.
 */
package custom_timetable;

import static menu_items.Rows.frames;
import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A batch's timetable, day by day, with the subjects of an elective period. */
public class TimetableTest extends AppTest {




    @Test
    public void batchTimetableByDay() throws Exception {
        signIn("admin1", "admin123");
        timetable_custom screen = Robolectric.buildActivity(timetable_custom.class, new Intent(context(), timetable_custom.class)
                .putExtra("intent", "list_batch").putExtra("batch_id", "1")).setup().get();
        final Spinner days = screen.findViewById(R.id.day_spinner);
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Batch 1 has periods on two days, and Monday, selected first, has two of them.
        waitUntil(() -> frames() && list.getAdapter().getItemCount() == 2);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("Monday", days.getSelectedItem());
        View first = row(list, 0);
        assertEquals("09:00", text(first, R.id.start_time));
        assertEquals("Mathematics", text(first, R.id.subject));
        assertEquals("Tina Teacher", text(first, R.id.employee));
        View elective = row(list, 1);
        assertEquals(View.VISIBLE, elective.findViewById(R.id.viewElectiveButton).getVisibility());
        elective.findViewById(R.id.viewElectiveButton).performClick();
        // getLatestAlertDialog returns the dialog the elective button just showed; each pair in
        // its message is teacher, two spaces, a dash, two spaces, subject.
        String message = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Tina Teacher  -  Mathematics") && message.contains("Ian Teacher  -  English"));

        // Switching to the second day reloads the list, which then holds one English period.
        days.setSelection(1, false);
        waitUntil(() -> frames() && list.getAdapter().getItemCount() == 1);
        assertEquals("English", text(row(list, 0), R.id.subject));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnPeriodsParts() throws Exception {
        signIn("student1", "student123");
        // A student opens the same screen for their own timetable, with uid and the student-module
        // flags in place of a batch id.
        timetable_custom screen = Robolectric.buildActivity(timetable_custom.class, new Intent(context(), timetable_custom.class)
                .putExtra("uid", "21").putExtra("FLAG", "FLAG").putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE")).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waiting for two child views means both rows are laid out, so
        // findViewHolderForAdapterPosition returns a holder for each position instead of null.
        waitUntil(() -> frames() && list.getChildCount() == 2);
        RecyclerView.ViewHolder mathematics = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder elective = list.findViewHolderForAdapterPosition(1);
        // the list reuses each row for the other period, as it does on scrolling
        list.getAdapter().bindViewHolder(mathematics, 1);
        list.getAdapter().bindViewHolder(elective, 0);
        // Each holder must now match its new period: the elective button and the teacher view swap
        // visibility in both directions, so every bind has to set both views, or a reused row
        // would keep the old period's state.
        assertEquals("Mathematics", text(elective.itemView, R.id.subject));
        assertEquals(View.GONE, elective.itemView.findViewById(R.id.viewElectiveButton).getVisibility());
        assertEquals(View.VISIBLE, elective.itemView.findViewById(R.id.employee).getVisibility());
        assertEquals(View.VISIBLE, mathematics.itemView.findViewById(R.id.viewElectiveButton).getVisibility());
        assertEquals(View.GONE, mathematics.itemView.findViewById(R.id.employee).getVisibility());
    }
}
